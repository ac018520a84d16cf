/*
 * Shows a category image over a ring split into one sector per day, each sector coloured by that
 * day's status, and animates the view between a narrow and a full width. A constructor that takes
 * statuses calls generate. generate adds the inner StatusImageButtonBackground ring at index 0 and
 * an ImageButton at index 1 (each only once), picks the image from the category's image array and
 * builds the width animators. setChecked only records the checked state; toggle applies it, either
 * by running the animations or by jumping straight to the final width. Showing waits, expands,
 * then fades the ring in; hiding fades the ring out, then shrinks.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Current.Status;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;

/**
 * Специальный класс для изображений и их состояний
 *
 */
public class StatusImageButton extends RelativeLayout implements Checkable, ValueAnimator.AnimatorUpdateListener {

    /**
     * Top-left offset, in pixels, of the ring's outer bounding box inside the background view.
     */
    private static final int START_X = 2;
    private static final int START_Y = 2;
    /**
     * Milliseconds used for the expand and shrink animators, the show start delay and both ring
     * fades; a full show takes 200 delay + 200 expand + 200 fade = 600 ms.
     */
    private long animationDuration = 200L;
    /**
     * Количество дней в неделе
     */
    private int daysCount = 7;
    /**
     * Название категории через которое формируется изображение кнопки
     */
    private String category;
    /**
     * Максимальное колчество пропущенных дней
     */
    private float maxMissedDays;
    /**
     * Количество невыполненных дней в текущей неделе
     */
    private float uncheckedCount;
    /**
     * Every constructor sets this before generate runs, because generate, the image lookup and the
     * inner ring all read resources through it.
     */
    private Context context;
    /**
     * Текущий день недели
     */
    private int dayOfWeek;
    /**
     * Фон с кольцом, разделенным на заполненные и не сектора её недели
     */
    private StatusImageButtonBackground background;
    private List<Status> statuses;
    /**
     * Финальное изображение референции
     */
    private ImageButton image;
    /**
     * width is the full size and lWidth the narrow size in pixels, both filled by generate.
     */
    private int width, lWidth;
    /**
     * Both animate the "width" property between lWidth and width; onShow and onHide wrap them.
     */
    ObjectAnimator expansion, constriction;
    AnimatorSet onShow;
    AnimatorSet onHide;
    /**
     * When false, toggle skips the animators and sets the final width and ring visibility at once.
     */
    private boolean isAnimated;
    private int height;

    public StatusImageButton(Context context) {
        super(context);
        this.context = context;
    }

    public StatusImageButton(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    /**
     * Always reports false, overriding the framework's own edit-mode check.
     */
    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * @param context       контекст, в котором находится кнопка
     * @param category      название категории, по которому подбирается изображение
     * @param statuses      список достигнутых на этой неделе статусов
     * @param maxMissedDays максимальное количество пропущенных дней в неделе
     */

    public StatusImageButton(Context context, String category, List<Status> statuses, int maxMissedDays, int
            uncheckedCount, int daysCount) {
        super(context);
        this.category = category;
        this.statuses = statuses;
        this.maxMissedDays = maxMissedDays;
        this.uncheckedCount = uncheckedCount;
        this.context = context;
        this.daysCount = daysCount;
        // The number of recorded statuses is taken as the number of days elapsed so far; it must
        // be set before generate, because the image choice divides by it.
        dayOfWeek = statuses.size();
        generate(category, statuses, maxMissedDays, uncheckedCount, daysCount);
    }

    public StatusImageButton(Context context, String category, List<Status> statuses, int maxMissedDays, int
            uncheckedCount, boolean isFailedWeek, int daysCount) {
        super(context);
        this.category = category;
        this.statuses = statuses;
        this.maxMissedDays = maxMissedDays;
        this.uncheckedCount = uncheckedCount;
        this.daysCount = daysCount;
        dayOfWeek = statuses.size();
        this.context = context;
        generate(category, statuses, maxMissedDays, uncheckedCount, daysCount);
    }

    /**
     * Safe to call again on the same instance: the two child views are added only on the first
     * call, and later calls reapply layout, statuses and image. The image choice reads this
     * object's fields, not these parameters.
     */
    public void generate(String category, List<Status> statuses, int maxMissedDays, int uncheckedCount, int daysCount) {

        lWidth = (int) context.getResources().getDimension(R.dimen.image_button_size_little);
        // The full size is the dimen minus 2 pixels, shared by width and height, so the expanded
        // view is square.
        height = width = (int) context.getResources().getDimension(R.dimen.image_button_size_full) - 2;

        // сначала создаем фон
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(lWidth, height);
        par.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (background == null) {
            background = new StatusImageButtonBackground(context);
            // нужно добавить вью лишь при первом показе, изменения потом можно производить
            // и и такой ссылки
            this.addView(background, 0);
        }

        // Layout params must be set before setDraw, which casts getLayoutParams() to
        // RelativeLayout.LayoutParams and edits its width.
        background.setLayoutParams(par);
        background.setBackgroundColor(Color.TRANSPARENT);

        background.generate(statuses, daysCount);
        // Starts with the ring hidden and its width at lWidth.
        background.setDraw(false);

        // потом поверх рисуем кнопку
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (image == null) {
            image = new ImageButton(context);
            this.addView(image, 1);
        }
        image.setLayoutParams(params);
        // A non-clickable inner button does not consume touches, so they reach this layout.
        image.setClickable(false);
        image.setBackgroundColor(Color.TRANSPARENT);
        image.setImageResource(getImageResourceByCategory(category));
        // создаем объекты анимации

        createAnimation();

    }

    /**
     * Forces image index 2 of the category array, the same entry chosen when enough days are done,
     * then recycles the array.
     */
    public void setPositiveImage() {
        TypedArray imgs = ExpandableListHelper.getImageArray(context, category);
        image.setImageResource(imgs.getResourceId(2, 0));
        imgs.recycle();
    }

    /**
     * Rebuilds only the ring's statuses, day count, angles and fade animators; the image and this
     * view's width stay as they are.
     */
    public void update(List<Status> statuses, int daysCount) {
        background.generate(statuses, daysCount);
    }

    private void createAnimation() {
        // Animators are built once, so repeated generate calls reuse them.
        if (onShow == null) {

            // ObjectAnimator drives the "width" property through setWidth(int), which replaces
            // this view's layout params on every frame.
            expansion = ObjectAnimator.ofInt(this, "width", lWidth, width).setDuration(animationDuration);
            constriction = ObjectAnimator.ofInt(this, "width", width, lWidth).setDuration(animationDuration);

            onShow = new AnimatorSet();
            onShow.playTogether(expansion);
            onShow.addListener(showListener);
            // Expansion begins only after one animationDuration of delay.
            onShow.setStartDelay(animationDuration);

            onHide = new AnimatorSet();
            onHide.playTogether(constriction);
        }
    }

    /**
     * At the end of expansion the ring fades in only if the view is still checked; a cancel leaves
     * it hidden.
     */
    Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (isChecked) {
                background.setDraw(true);
                background.showAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            background.setDraw(false);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public void cancelShowAnimation() {
        background.cancelShowAnimation();
    }

    /**
     * Выбираем нужное изображение
     *
     * @param category категория, по которой ищем изображение
     * @return идентификатор требуемого изображения
     */
    private int getImageResourceByCategory(String category) {

        // The array holds one image per state: 0 before any day is recorded, 1 when more days were
        // missed than allowed, 2 when the share of done days reaches the allowed share, 3
        // otherwise.
        TypedArray imgs = ExpandableListHelper.getImageArray(context, category);

        try {
            if (imgs != null) {
                if (dayOfWeek == 0) {
                    return imgs.getResourceId(0, 0);
                } else if (uncheckedCount > maxMissedDays) {
                    return imgs.getResourceId(1, 0);
                } else if ((dayOfWeek - uncheckedCount) / dayOfWeek >= (daysCount - maxMissedDays) / daysCount) {
                    return imgs.getResourceId(2, 0);
                } else if ((dayOfWeek - uncheckedCount) / dayOfWeek < (daysCount - maxMissedDays) /
                        daysCount) {
                    return imgs.getResourceId(3, 0);
                }
            }
        } finally {
            // Recycled in finally, so the array is released on every return path.
            if (imgs != null) {
                imgs.recycle();
            }
        }

        // Used when no image array is found for the category.
        return R.drawable.ic_category_nutrition_green;

    }

    // methods for Checkable

    private boolean isChecked;

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only records the state; nothing changes on screen until toggle is called.
        isChecked = checked;
    }

    @Override
    public void toggle() {
        // toggle does not flip isChecked; it applies the current value, so setChecked must come
        // first.
        if (isAnimated) {
            if (isChecked) startShow();
            else startHide();
        } else {
            if (isChecked) {
                setWidth(width);
                background.setDraw(true);
                background.invalidate();
            } else {
                setWidth(lWidth);
                background.setDraw(false);
                background.invalidate();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    public void startShow() {
        onShow.start();
    }

    /**
     * Hiding starts with the ring fade; the background's hide listener then clears its draw flag
     * and runs onHide to shrink the width.
     */
    public void startHide() {
        background.hideAnimation();
    }

    public void setHeight(int h) {
        // Replacing the params with LinearLayout.LayoutParams expects a LinearLayout parent; the
        // width kept is the current laid-out width.
        setLayoutParams(new LinearLayout.LayoutParams(getWidth(), h));
    }

    public void setWidth(int w) {
        // Called on each frame by the expansion and constriction animators; the height stays at
        // the full size set by generate.
        setLayoutParams(new LinearLayout.LayoutParams(w, height));
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public void setAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
        // Turning animation off shows and widens the ring whatever the checked state.
        if (!isAnimated) background.setDraw(true);
    }

    /**
     * Внутренний класс для рисования сектора из дней недели и их статуса
     */

    public class StatusImageButtonBackground extends ImageView implements ValueAnimator.AnimatorUpdateListener {

        List<Status> statuses;

        /**
         * Нужно ли рисовать свои индикаторы
         */
        boolean draw;
        /**
         * Количество дней, для которых рисуется фон
         */
        int daysCount;
        /**
         * Начальные углы дуг сектора
         */
        int[] deegres;

        // рисуемые площадки

        int width, height, radius, wLine;
        /**
         * Outer and inner bounds of the ring; each sector fills the area between their arcs.
         */
        RectF outer, inner;
        /**
         * One path is reused for every sector and reset before each one.
         */
        Path path;
        ObjectAnimator show, hide;

        public StatusImageButtonBackground(Context context) {
            super(context);
        }

        public StatusImageButtonBackground(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        public StatusImageButtonBackground(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void generate(List<Status> statuses, int daysCount) {

            this.statuses = statuses;
            this.daysCount = daysCount;

            Resources res = context.getResources();
            // These fields shadow the outer class's width and height with the same value, so
            // increaseWidth restores the full size.
            height = width = (int) res.getDimension(R.dimen.image_button_size_full) - 2;

            // deegres holds each day's start angle and radius is the sweep in degrees of one
            // sector; both come from resources for 2 to 7 days.
            deegres = getDegreesArray(daysCount);
            radius = getRadius(daysCount);

            wLine = res.getDimensionPixelSize(R.dimen.status_line_width);

            // задача опеределить радиус для заданных площадок
            outer = new RectF(START_X, START_Y, height, width);
            // Inset by wLine on every side, so the ring is wLine pixels thick.
            inner = new RectF(START_X + wLine, START_Y + wLine, width - wLine, height - wLine);


            path = new Path();

            // Fresh fade animators are created on every generate call.
            setAnimation();

        }

        public void setAnimation() {

            // анимация появления
            show = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            show.setDuration(animationDuration);
            // завешение анимации исчезновения переносим в слушатель
            hide = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            // When the fade ends, hideL hides the ring and starts the outer shrink, so the two
            // steps run one after the other.
            hide.addListener(hideL);
            hide.setDuration(animationDuration);


        }

        public void cancelShowAnimation() {
            show.cancel();
        }

        Animator.AnimatorListener hideL = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                StatusImageButtonBackground.this.setDraw(false);
                onHide.start();
            }


            @Override
            public void onAnimationCancel(Animator animator) {
            }
        };

        /**
         * ЦВет фона
         *
         * @param i индекс сектора
         * @return цвет
         */
        private int getStatusColor(int i) {
            int color;
            // Days beyond the end of statuses have not been reached yet and get status_none. For
            // example, [CHECKED, UNCHECKED] with 7 days gives sector 0 status_green, sector 1
            // status_red, and sectors 2 to 6 status_none.
            if (i < statuses.size()) {
                Status status = statuses.get(i);
                switch (status) {
                    case CHECKED:
                        color = context.getResources().getColor(R.color.status_green);
                        break;
                    case UNCHECKED:
                        color = context.getResources().getColor(R.color.status_red);
                        break;
                    default:
                        color = context.getResources().getColor(R.color.status_none);
                        break;
                }
            } else color = context.getResources().getColor(R.color.status_none);
            return color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (draw) {
                // рисуем секторы
                if (daysCount != 1) {
                    // Each sector is an outer arc from its start angle over radius degrees, then
                    // the inner arc traced back, closed into a filled ring segment.
                    for (int i = 0; i < daysCount; i++) {
                        path.reset();
                        path.arcTo(outer, deegres[i], radius);
                        path.arcTo(inner, deegres[i] + radius, -radius);
                        path.close();
                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        p.setColor(getStatusColor(i));
                        canvas.drawPath(path, p);
                    }
                } else { // режим отображения одного дня
                    // One day uses the fallback angles {0, 24} with a 359 degree sweep. The first
                    // arc leaves a 1 degree gap before 360, which the second arc, running from 24
                    // round to 23, covers, so the result is a full ring in the colour of status 0.
                    for (int i = 0; i < 2; i++) {
                        path.reset();
                        path.arcTo(outer, deegres[i], radius);
                        path.arcTo(inner, deegres[i] + radius, -radius);
                        path.close();
                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        p.setColor(getStatusColor(0));
                        canvas.drawPath(path, p);
                    }
                }
            }
        }

        private int[] getDegreesArray(int daysCount) {
            switch (daysCount) {
                case 2:
                    return getResources().getIntArray(R.array.arcs_deegres_2);
                case 3:
                    return getResources().getIntArray(R.array.arcs_deegres_3);
                case 4:
                    return getResources().getIntArray(R.array.arcs_deegres_4);
                case 5:
                    return getResources().getIntArray(R.array.arcs_deegres_5);
                case 6:
                    return getResources().getIntArray(R.array.arcs_deegres_6);
                case 7:
                    return getResources().getIntArray(R.array.arcs_deegres_7);
                // Any count outside 2 to 7 falls back to the pair used by single-day mode.
                default:
                    return new int[]{0, 24};
            }
        }

        private int getRadius(int daysCount) {
            switch (daysCount) {
                case 2:
                    return getResources().getInteger(R.integer.radius2);
                case 3:
                    return getResources().getInteger(R.integer.radius3);
                case 4:
                    return getResources().getInteger(R.integer.radius4);
                case 5:
                    return getResources().getInteger(R.integer.radius5);
                case 6:
                    return getResources().getInteger(R.integer.radius6);
                case 7:
                    return getResources().getInteger(R.integer.radius7);
                default:
                    // Fallback sweep paired with the {0, 24} angles above.
                    return 359;
            }
        }

        public boolean isDraw() {
            return draw;
        }

        public void setDraw(boolean draw) {
            // Besides setting the flag, this edits the width of the current layout params in
            // place; they must already be RelativeLayout.LayoutParams.
            this.draw = draw;
            if (draw)
                increaseWidth();
            else decreaseWidth();
        }

        public List<Status> getStatuses() {
            return statuses;
        }

        public void setStatuses(List<Status> statuses) {
            this.statuses = statuses;
        }

        public int getDaysCount() {
            return daysCount;
        }

        public void setDaysCount(int daysCount) {
            this.daysCount = daysCount;
        }

        public void showAnimation() {
            show.start();
        }

        public void hideAnimation() {
            hide.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }

        public void increaseWidth() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Uses this view's own width field, the full size.
            params.width = width;
        }

        public void decreaseWidth() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // lWidth is the outer view's narrow width, since this class has no field of that name.
            params.width = lWidth;
        }
    }
}
