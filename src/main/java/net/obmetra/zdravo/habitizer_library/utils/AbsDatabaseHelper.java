/*
 * Keeps an SQLite database of habit goals, their targets, daily progress records, notifications,
 * advice and motivators, and gives the rest of the app ready-made queries over it. On first
 * creation it builds the tables and then seeds goals and advice through abstract hooks that
 * subclasses fill in. On upgrade it applies one schema or data step per old version, each in its
 * own transaction. One DAO per entity is created lazily, cached in a field and shared by all
 * helper methods. Most helpers catch SQLException, print it and return null, false, zero or an
 * empty list, so callers must handle those results. The static fill methods load seed data that
 * getXml parses from raw XML resources.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.model.advice.AdviceList;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Criteria;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Query;
import net.obmetra.zdravo.habitizer_library.model.goal.Table;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Content;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.model.motivators.PendingPost;
import net.obmetra.zdravo.habitizer_library.model.notification.HabitNotification;
import net.obmetra.zdravo.habitizer_library.model.test.Test;
import net.obmetra.zdravo.habitizer_library.strategies.post.BetPostFactory;
import net.obmetra.zdravo.habitizer_library.ui.fragments.socials.EmailConfiguration;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Subclasses must supply the extra tables and the default goal and advice data. The stored context
 * is used for resources and preferences while tables are created and upgraded.
 */
public abstract class AbsDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "AbsDatabaseHelper";
    /**
     * The file name picks the database file on the device. Changing it would open a new empty
     * file, so onCreate would run again and existing data would not be read.
     */
    private static final String DATABASE_NAME = "reminder.db";


    /**
     * Raising this value makes the platform call onUpgrade with the stored old version. Each
     * upgrade block runs only when oldVersion is below its threshold, so a new schema step needs
     * both a higher version here and a new block.
     */
    private static final int DATABASE_VERSION = 9;


    public AbsDatabaseHelper(Context context) {
        // The last argument is a raw ORMLite table-config resource, which the base helper reads to
        // get table definitions.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // onCreate and onUpgrade run later, when the database is first opened, and both read
        // resources and preferences through this field, so it must be set here.
        this.context = context;
    }

    /**
     * Each cached DAO field stays null until its getter runs for the first time, and after that
     * the getter returns the same instance.
     */
    private Dao<PendingPost, Integer> pendingPostDao;

    private Dao<Advice, Integer> adviceDao;
    private Dao<Category, String> categoryDao;
    private Dao<Goal, Integer> goalDao;
    private Dao<Criteria, Integer> criteriaDao;
    private Dao<Query, Integer> queryDao;
    private Dao<Current, Integer> currentDao;
    private Dao<TargetGoal, Integer> targetGoalDao;
    private Dao<CurrentStatus, Integer> currentStatusDao;
    private Dao<HabitNotification, Integer> notificationsDao;
    private Dao<Motivator, Integer> motivatorDao;
    private Dao<Content, Integer> contentDao;
    private Dao<Friend, Integer> friendDao;

    /**
     * Kept protected so subclasses can reach resources in their seeding and table hooks.
     */
    protected Context context;


    /**
     * Runs only when the database file does not exist yet. Tables are created through the
     * inherited connectionSource field, not the source parameter. createSupplementaryTables runs
     * inside the same try block, so it comes after the listed tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {

            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Criteria.class);
            TableUtils.createTable(connectionSource, Query.class);
            TableUtils.createTable(connectionSource, Goal.class);
            TableUtils.createTable(connectionSource, Current.class);
            TableUtils.createTable(connectionSource, TargetGoal.class);
            TableUtils.createTable(connectionSource, CurrentStatus.class);
            TableUtils.createTable(connectionSource, Motivator.class);
            TableUtils.createTable(connectionSource, Content.class);
            TableUtils.createTable(connectionSource, Friend.class);
            TableUtils.createTable(connectionSource, PendingPost.class);

            createSupplementaryTables();

        } catch (SQLException e) {
            // A failed table creation is only logged. The seeding calls below still run, because
            // they sit outside the try block.
            Log.e(AbsDatabaseHelper.class.getName(), "Unable to create databases", e);
        }

        // Goals are seeded before advice. Both hooks run after all table creation has been
        // attempted.
        fillDatabaseWithDefaultGoals();
        fillDatabaseWithDefaultAdvices();
    }

    /**
     * Each block is guarded only by oldVersion, so a device on version 1 passes through every
     * block in the order written. Each block has its own begin, mark-successful and end sequence,
     * so a failure rolls back that block alone and the later blocks still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if(oldVersion < 2){
            database.beginTransaction();
            try{

                Dao<Goal, Integer> gDao = getGoalDao();
                // The new column gets a default of the default goal set's enum name, so rows that
                // already exist are assigned to that set without a separate UPDATE.
                gDao.executeRaw("ALTER TABLE `goals` ADD COLUMN goal_db " + DataType.ENUM_STRING + "  DEFAULT "+ Goal.GoalDB.DEFAULT_HABITIZER.name() +";");
                Dao<CurrentStatus, Integer> cDao = getCurrentStatusDao();
                // current_status rows get the same default set name, which keeps them in step with
                // the goals column added just above.
                cDao.executeRaw("ALTER TABLE `current_status` ADD COLUMN database_type " + DataType.ENUM_STRING + " DEFAULT "+Goal.GoalDB.DEFAULT_HABITIZER.name()+";");


                // Every active goal is marked not archived so it stays visible once the archived
                // flag counts. Only that column is written, since later columns don't exist yet.
                UpdateBuilder<Goal, Integer> active = gDao.updateBuilder();
                active.updateColumnValue(Goal.GOAL_ARCHIVED, false).where().eq(Goal.GOAL_ACTIVE, true);
                active.update();

                // The block is marked successful before the preferences step, so a runtime failure
                // there still lets endTransaction commit the schema changes.
                database.setTransactionSuccessful();

                SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
                // A stored test result is written again under the BASE test type with its original
                // date, and only if one exists.
                if(spManager.hasTestResult())
                    spManager.saveTestsResults(Test.TestType.BASE, spManager.getTestDate(), true);

            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                // endTransaction commits only if setTransactionSuccessful ran. After an
                // SQLException it rolls back the block.
                database.endTransaction();
            }

        }

        if(oldVersion < 3){
            database.beginTransaction();
            try {
                Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
                // Existing targets get the seven-value day list as their default, and the goal
                // days copy in a later block reads this value.
                tDao.executeRaw("ALTER TABLE `target_goal` ADD COLUMN days " + DataType.STRING + "  DEFAULT '1,2,3,4,5,6,7';");
                tDao.executeRaw("ALTER TABLE `target_goal` ADD COLUMN notification " + DataType.BOOLEAN + "  DEFAULT false;");
                // notification_time has no default, so rows that already exist hold NULL here.
                tDao.executeRaw("ALTER TABLE `target_goal` ADD COLUMN notification_time " + DataType.STRING + ";");
                database.setTransactionSuccessful();
            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                database.endTransaction();
            }
        }

        if(oldVersion < 5){
            database.beginTransaction();
            try{
                Dao<Goal, Integer> gDao = getGoalDao();
                // The new goals.days column starts as NULL. The oldVersion < 6 block below fills
                // it from each goal's target.
                gDao.executeRaw("ALTER TABLE `goals` ADD COLUMN days " + DataType.STRING + ";");
                // The advice table must exist before advice is seeded on the next line. Both
                // tables use create-if-not-exists, so a table that is already there causes no
                // error.
                addNewTables();
                fillDatabaseWithDefaultAdvices();

                database.setTransactionSuccessful();

            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                database.endTransaction();
            }
        }

        if (oldVersion < 7) {
            database.beginTransaction();
            try {

                // These tables are created with plain createTable. If one already exists, the
                // SQLException rolls back the whole block, including the id_motivator column
                // below.
                TableUtils.createTable(connectionSource, Motivator.class);
                TableUtils.createTable(connectionSource, Content.class);
                TableUtils.createTable(connectionSource, Friend.class);
                TableUtils.createTable(connectionSource, PendingPost.class);


                Dao<Goal, Integer> gDao = getGoalDao();
                // id_motivator holds the link from a goal row to its motivator row. It stays NULL
                // for existing goals.
                gDao.executeRaw("ALTER TABLE `goals` ADD COLUMN id_motivator " + DataType.INTEGER + ";");
                database.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
        if(oldVersion < 6){
            database.beginTransaction();
            try{
                Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
                Dao<Goal, Integer> gDao = getGoalDao();
                // Iterating the DAO walks every target_goal row. Each target's days value is
                // copied onto its goal and the goal is saved, so both rows hold the same schedule.
                for(TargetGoal target : tDao){
                    target.getGoal().setDays(target.days);
                    gDao.update(target.getGoal());
                }
                database.setTransactionSuccessful();

            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                database.endTransaction();
            }
        }

        if (oldVersion < 8) {
            database.beginTransaction();
            try {
                // create-if-not-exists is used because the oldVersion < 5 block may already have
                // made the notification table.
                TableUtils.createTableIfNotExists(connectionSource, HabitNotification.class);
                // Seeds the extra goal and advice sets inside this block's transaction.
                updateForNewPro();
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        if (oldVersion < 9) {
            database.beginTransaction();
            try {
                // Neither this call nor the others in this block throw SQLException, so there is
                // no catch. A runtime failure skips setTransactionSuccessful, and the finally
                // block then rolls back.
                firstHabitsUpdate();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * The lite boolean resource picks the path. A full build loads three update XML resources into
     * the default, woman and productivity goal sets. A lite build defers to updateLite.
     */
    protected void firstHabitsUpdate() {

        if (!context.getResources().getBoolean(R.bool.lite)) {
            fillDatabaseWithGoals(R.raw.goals_db_update_def, Goal.GoalDB.DEFAULT_HABITIZER);
            fillDatabaseWithGoals(R.raw.goals_db_update_woman, Goal.GoalDB.WOMAN);
            fillDatabaseWithGoals(R.raw.goals_db_update_productivity, Goal.GoalDB.PRODUCTIVITY);
        } else {
            updateLite();
        }
    }

    /**
     * A hook with no body here. Subclasses override it to apply the version 9 data step for lite
     * builds.
     */
    protected void updateLite() {
    }

    /**
     * Creating the table only if it is missing means calling this again does nothing. Errors are
     * printed and not passed on.
     */
    public void createNotificationTable(){
        try {
            TableUtils.createTableIfNotExists(connectionSource, HabitNotification.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the notification and advice tables if they are missing. The oldVersion < 5 upgrade
     * calls it before it seeds advice.
     */
    public void addNewTables() {
        try{
            TableUtils.createTableIfNotExists(connectionSource, HabitNotification.class);
            TableUtils.createTableIfNotExists(connectionSource, Advice.class);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If parsing fails, getXml returns null and nothing is inserted. Otherwise every category and
     * goal in the parsed table is stored under the given goal set.
     */
    protected void fillDatabaseWithGoals(int xmlPath, Goal.GoalDB dbType) {
        Table table = getXml(context.getResources().openRawResource(xmlPath), Table.class);
        if (table != null)
            fillFromTable(table, this, context, dbType);
    }

    /**
     * All DAO getters follow the same pattern. They create the DAO on first use, keep it in its
     * field and may throw SQLException to the caller.
     */
    public Dao<PendingPost, Integer> getPendingPostDao() throws SQLException {
        if(pendingPostDao == null)
            pendingPostDao = getDao(PendingPost.class);
        return pendingPostDao;
    }

    public Dao<Goal, Integer> getGoalDao() throws SQLException {
        if(goalDao == null)
            goalDao = getDao(Goal.class);
        return goalDao;
    }

    public Dao<Category, String> getCategoryDao() throws SQLException {
        if(categoryDao == null)
            categoryDao = getDao(Category.class);
        return categoryDao;
    }

    public Dao<Friend, Integer> getFriendDao() throws SQLException {
        if(friendDao == null)
            friendDao = getDao(Friend.class);
        return friendDao;
    }

    public Dao<Criteria, Integer> getCriteriaDao() throws SQLException {
        if(criteriaDao == null)
            criteriaDao = getDao(Criteria.class);
        return criteriaDao;
    }

    public Dao<TargetGoal, Integer> getTargetGoalDao() throws SQLException {
        if(targetGoalDao == null)
            targetGoalDao = getDao(TargetGoal.class);
        return targetGoalDao;

    }

    public Dao<Query, Integer> getQueryDao() throws SQLException {
        if(queryDao == null)
            queryDao = getDao(Query.class);
        return queryDao;
    }

    public Dao<Current, Integer> getCurrentDao() throws SQLException {
        if(currentDao == null)
            currentDao = getDao(Current.class);
        return currentDao;
    }

    public Dao<CurrentStatus, Integer> getCurrentStatusDao() throws SQLException {
        if(currentStatusDao == null)
            currentStatusDao = getDao(CurrentStatus.class);
        return currentStatusDao;
    }

    public Dao<Advice, Integer> getAdviceDao() throws SQLException {
        if(adviceDao == null)
            adviceDao = getDao(Advice.class);
        return adviceDao;
    }


    public Dao<HabitNotification, Integer> getNotificationDao()throws SQLException{
        if(notificationsDao == null)
            notificationsDao = getDao(HabitNotification.class);
        return notificationsDao;
    }

    public Dao<Motivator, Integer> getMotivatorDao() throws SQLException {
        if (motivatorDao == null)
            motivatorDao = getDao(Motivator.class);
        return motivatorDao;
    }


    /**
     * Content is saved first so it has an id. Each friend is then linked to that content and
     * saved, and the motivator is saved last so its content reference is valid. A null motivator
     * is ignored.
     */
    public void createOrUpdateMotivator(Motivator motivator) {
        if (motivator != null) {
            try {
                getContentDao().createOrUpdate(motivator.getContent());
                for (Friend f : motivator.getContent().getFriendsList()) {
                    f.setContent(motivator.getContent());
                    getFriendDao().createOrUpdate(f);
                }
                getMotivatorDao().createOrUpdate(motivator);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The motivator is reloaded first, so the content and friends refreshed after it are read from
     * the stored links.
     */
    public void refreshMotivatorAndInner(Motivator motivator) {
        if (motivator != null) {
            try {
                getMotivatorDao().refresh(motivator);
                getContentDao().refresh(motivator.getContent());
                for (Friend f : motivator.getContent().getFriendsList()) {
                    getFriendDao().refresh(f);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches friends on the content_link foreign column using the given content. If the query
     * fails, it returns an empty list, not null.
     */
    public List<Friend> getMotivatorFriends(Content content) {
        List<Friend> list;
        try {
            QueryBuilder<Friend, Integer> qb = getFriendDao().queryBuilder();
            list = qb.where().eq("content_link", content).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    public Dao<Content, Integer> getContentDao() throws SQLException {
        if (contentDao == null)
            contentDao = getDao(Content.class);

        return contentDao;
    }

    /**
     * Uses the same cached field as getFriendDao, so either getter returns the same DAO.
     */
    public Dao<Friend, Integer> geFriendDao() throws SQLException {
        if (friendDao == null)
            friendDao = getDao(Friend.class);

        return friendDao;


    }

    /**
     * Picks one unshown advice at random from the given set and marks it shown. When all are
     * shown, the set is reset and picking starts again. If the set has no rows at all, it gives
     * null.
     */
    public Advice getRandomAdvice(Advice.AdviceDB adviceDB){
        Advice dayAdvice = null;
        try {
            Dao<Advice, Integer> aDao = getAdviceDao();
            QueryBuilder<Advice, Integer> qb = aDao.queryBuilder();
            qb.where()
                    .eq("shown", false)
                    .and()
                    .eq("advices_db", adviceDB);
            // SQLite's RANDOM() shuffles the matching rows and the limit keeps one, so each call
            // picks one unshown advice at random.
            qb.orderByRaw("RANDOM()").limit(Long.valueOf(1));
            dayAdvice = qb.queryForFirst();

            // When no unshown row remains, the set is reset and the same builder is run again. The
            // method recurses only if that query now finds a row, so a set with no rows returns
            // null and does not loop forever.
            if(dayAdvice == null){
                resetAllAdvices(aDao, adviceDB);
                if(qb.queryForFirst() != null)
                    dayAdvice = getRandomAdvice(adviceDB);
            }else{
                // Marking the row shown keeps it out of later picks until the set is reset.
                dayAdvice.setShown(true);
                aDao.update(dayAdvice);
            }

        } catch (SQLException e) {
            showLogError(e);
        }
        return dayAdvice;
    }

    /**
     * Returns the row whose id column equals id. It returns null if there is no such row or the
     * query fails.
     */
    public Advice getAdviceById(int id){
        Advice dayAdvice = null;
        try {
            Dao<Advice, Integer> aDao = getAdviceDao();
            QueryBuilder<Advice, Integer> qb = aDao.queryBuilder();
            qb.where()
                    .eq("id", id);
            dayAdvice = qb.queryForFirst();

        } catch (SQLException e) {
            showLogError(e);
        }
        return dayAdvice;
    }

    /**
     * Only rows of the given advice set that are currently shown are changed. Each one is set back
     * to unshown and updated on its own.
     */
    private void resetAllAdvices(Dao<Advice, Integer> aDao, Advice.AdviceDB adviceDB){
        try {
            QueryBuilder<Advice, Integer> qB = aDao.queryBuilder();
            qB.where()
                    .eq("shown", true)
                    .and()
                    .eq("advices_db", adviceDB);
            List<Advice> advices = qB.query();
            for(Advice advice : advices){
                advice.setShown(false);
                aDao.update(advice);
            }
        } catch (SQLException e) {
            showLogError(e);
        }


    }



    /**
     * The goal row is kept but made inactive, and the target row is deleted. A motivator in the
     * PENDING state keeps that state, and any other motivator becomes INACTIVE. This method does
     * not delete the target's progress records.
     */
    public void deleteTargetGoal(TargetGoal tg, Context context) {
        try {
            Goal g = tg.getGoal();
            g.setActive(false);

            tg.deleteNotification(this, context);

            Motivator m = g.getMotivator();
            if (m != null && m.getState() != Motivator.State.PENDING) {
                m.setState(Motivator.State.INACTIVE);
                getMotivatorDao().update(m);
            }

            getGoalDao().update(g);
            getTargetGoalDao().delete(tg);
        } catch (SQLException e) {
            showLogError(e);
        }
    }


    /**
     * Looks up the target by the id_taget column and then runs the object overload.
     */
    public void deleteTargetGoal(int id, Context context){
        TargetGoal targetGoal = getTargetGoalById(id);
        deleteTargetGoal(targetGoal, context);
    }

    public void deleteMotivator(Motivator motivator){
        try {
            Dao<Motivator, Integer> mDao = getMotivatorDao();
            Dao<Content, Integer> contentDao = getContentDao();
            // initializes the friend dao field
            getFriendDao();

            // Friends are deleted first, then the content, then the motivator, so no stored friend
            // is left pointing at deleted content.
            Content content = motivator.getContent();

            deleteFriends(content);

            contentDao.delete(content);
            mDao.delete(motivator);
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    public void deletePendingPost(PendingPost pendingPost) {
        try {
            getPendingPostDao().delete(pendingPost);
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    /**
     * Deletes every friend whose content_link matches the given content, in a single DAO call.
     */
    public void deleteFriends(Content content){
        try {
            List<Friend> friends = getListOfFriends(content);
            getFriendDao().delete(friends);
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    /**
     * Returns null if the query fails. getMotivatorFriends returns an empty list in that case.
     */
    public List<Friend> getListOfFriends(Content content){
        List<Friend> list = null;
        try{
            Dao<Friend, Integer> friendDao = getFriendDao();
            QueryBuilder<Friend, Integer> crQb = friendDao.queryBuilder();
            list = crQb.where()
                    .eq("content_link", content)
                    .query();
        } catch (SQLException e) {
            showLogError(e);
        }
        return list;
    }


    /**
     * Matches on the id_taget column and returns the first row, or null if none matches or the
     * query fails.
     */
    public TargetGoal getTargetGoalById(int id){

        TargetGoal goal = null;

        try {
            Dao<TargetGoal, Integer> tgDao = getTargetGoalDao();
            QueryBuilder<TargetGoal, Integer> qb = tgDao.queryBuilder();
            qb.where()
                    .eq("id_taget", id);
            goal = qb.queryForFirst();
        } catch (SQLException e) {
            showLogError(e);
        }
        return goal;
    }

    /**
     * Removes all progress records linked to the given target, using the list from
     * getListOfCurrents.
     */
    public void deleteCurrents(TargetGoal tg) {
        try {
            Dao<Current, Integer> crDao = getCurrentDao();
            List<Current> currents = getListOfCurrents(tg);
            crDao.delete(currents);
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    /**
     * The new state is saved first. For BET motivators the object is then refreshed and the coin
     * count changes: INACTIVE counts as SUCCESS and ACTIVE as PROMISE. Any other state, such as
     * PENDING, leaves the coins unchanged. A null motivator does nothing.
     */
    public void changeMotivatorState(Motivator m, Motivator.State state) {
        try {
            Dao<Motivator, Integer> mDao = getMotivatorDao();

            if (m != null) {
                m.setState(state);
                mDao.update(m);
                if (m.getType() == MotivatorType.BET) {
                    refreshMotivatorAndInner(m);
                    if (state == Motivator.State.INACTIVE)
                        BetPostFactory.changeCoinsCount(m, Motivator.Status.SUCCESS, context);
                    else if (state == Motivator.State.ACTIVE)
                        BetPostFactory.changeCoinsCount(m, Motivator.Status.PROMISE, context);
                }
            }
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    /**
     * Returns every progress record for the target. It returns null if the query fails.
     */
    public List<Current> getListOfCurrents(TargetGoal tg){
        List<Current> list = null;
        try{
            Dao<Current, Integer> crDao = getCurrentDao();
            QueryBuilder<Current, Integer> crQb = crDao.queryBuilder();
            list = crQb.where()
                    .eq("target_goal", tg)
                    .query();
        } catch (SQLException e) {
            showLogError(e);
        }
        return list;
    }

    /**
     * Catches any Exception, not only SQLException, and then returns an empty list.
     */
    public List<Motivator> getCurrentMotivators(Motivator.State state){
        List<Motivator> list;
        try{
            Dao<Motivator, Integer> mDao = getMotivatorDao();
            QueryBuilder<Motivator, Integer> mQb = mDao.queryBuilder();
            list = getMotivatorDao().query(mQb.where().eq("state", state).prepare());
        }catch (Exception e){
            e.printStackTrace();
            list = new ArrayList<Motivator>(0);
        }
        return list;
    }

    /**
     * Orders by id from highest to lowest and takes the first row, so the result is the target's
     * record with the largest id. It returns null if the target has none.
     */
    public Current getLastCurrentForTarget(TargetGoal target){
        Current current = null;
        try {
            Dao<Current, Integer> cDao = getCurrentDao();
            current = cDao.queryForFirst(cDao.queryBuilder().orderBy("id", false)
                    .where().eq("target_goal", target).prepare());
        } catch (SQLException e) {
            showLogError(e);
        }
        return current;
    }

    /**
     * The goal is set unarchived and active, and its motivator ACTIVE, before both are saved.
     * After that, the goal row with the highest id and the target's latest progress record are
     * deleted.
     */
    public void revertHabitToActive(TargetGoal target) {
        try {
            Dao<Goal, Integer> gDao = getGoalDao();
            target.getGoal().setArchived(false);
            target.getGoal().setActive(true);

            target.getGoal().getMotivator().setState(Motivator.State.ACTIVE);
            getMotivatorDao().update(target.getGoal().getMotivator());

            gDao.update(target.getGoal());
            gDao.delete(gDao.queryForFirst(gDao.queryBuilder().orderBy("id", false).limit(Long.valueOf(1)).prepare()));
            removeCurrent(getLastCurrentForTarget(target));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given progress record by its id. Errors are printed and not passed on.
     */
    public void removeCurrent(Current current){
        try {
            getCurrentDao().delete(current);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the target by primary key. It returns null when no row has that id.
     */
    public Goal getGoalByTargetId(int id){
        Goal g = null;
        try {
            Dao<TargetGoal, Integer> targetGoalDao = getTargetGoalDao();
            TargetGoal tg = targetGoalDao.queryForId(id);
            if(tg != null)
                g = tg.getGoal();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return g;
    }


    /**
     * Matches targets on the id_goal column and takes the first result.
     */
    public TargetGoal getTargetByGoal(Goal goal) {
        TargetGoal result = null;
        try {
            Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
            result = tDao.query(tDao.queryBuilder().where().eq("id_goal", goal).prepare()).get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void deleteGoal(Goal g) {
        try {
            Dao<Goal, Integer> gDao = getGoalDao();
            gDao.delete(g);
        } catch (SQLException e) {
            showLogError(e);
        }
    }



    /**
     * Reloads the goal's fields from its stored row, replacing any unsaved changes in memory.
     */
    public void refreshGoal(Goal goal){
        try{
            Dao<Goal, Integer> gDao = getGoalDao();
            gDao.refresh(goal);
        }catch(SQLException e){
            showLogError(e);
        }
    }

    /**
     * and(2) joins the two preceding conditions. The result is true as soon as any progress record
     * of the target has the SUCCESSFULLY status.
     */
    public boolean isTargetGoalEndedSuccessfully(TargetGoal tg){
        boolean result = false;
        try{
            Dao<Current, Integer> crDao = getCurrentDao();
            QueryBuilder<Current, Integer> crQb = crDao.queryBuilder();
            Current current = crQb.where()
                    .eq("target_goal", tg)
                    .eq("status", Current.Status.SUCCESSFULLY).and(2)
                    .queryForFirst();
            if(current != null)
                result = true;
        }catch (SQLException e){
            showLogError(e);
        }
        return result;
    }

    /**
     * Targets that have any record with the FAILS or SUCCESSFULLY status are excluded. For
     * example, finished records for targets 3 and 5 give id_taget <> 3 AND id_taget <> 5. Because
     * and(index) needs at least one clause, the method returns all targets when no finished record
     * exists.
     */
    public List<TargetGoal> getActiveTargets() {
        List<TargetGoal> list;
        try {
            Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
            Dao<Current, Integer> cDao = getCurrentDao();
            QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
            cBuilder.where().eq("status", Current.Status.FAILS).eq("status", Current.Status.SUCCESSFULLY).or(2);
            PreparedQuery<Current> cPrep = cBuilder.prepare();
            List<Current> cur = cDao.query(cPrep);

            QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
            Where<TargetGoal, Integer> active = tBuilder.where();

            int index;
            for (index = 0; index < cur.size(); index++)
                active.ne("id_taget", cur.get(index).getTargetGoal().getId());
            if(index > 0){
                active.and(index);
                tBuilder.setWhere(active);
                PreparedQuery<TargetGoal> tPrep = tBuilder.prepare();
                list = tDao.query(tPrep);
            }else
                list = tDao.queryForAll();

        } catch (SQLException e) {
            showLogError(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Selecting only the active column keeps the probe row small. The result starts as true, so a
     * query failure reports that active habits exist.
     */
    public boolean hasActiveHabits(){
        boolean result = true;
        try {
            Dao<Goal, Integer> gDao = getGoalDao();
            QueryBuilder<Goal, Integer> qB = gDao.queryBuilder();
            qB.selectColumns("active");
            qB.where().eq("active", true);
            if(gDao.queryForFirst(qB.prepare()) == null)
                result = false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first notification whose notification_habit column refers to the target. It
     * returns null if there is none or the query fails.
     */
    public HabitNotification getHabitNotification(TargetGoal target) {

        HabitNotification notification;
        try {
            Dao<HabitNotification, Integer> nDao = getNotificationDao();
            QueryBuilder<HabitNotification, Integer> nBuilder = nDao.queryBuilder();
            nBuilder.where().eq("notification_habit", target);
            PreparedQuery<HabitNotification> nPrep = nBuilder.prepare();
            notification = nDao.queryForFirst(nPrep);
        } catch (SQLException e) {
            showLogError(e);
            notification = null;
        }
        return notification;
    }

    public void updateTargetGoal(TargetGoal target){
        try {
            Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
            tDao.update(target);
        } catch (SQLException e) {
            showLogError(e);
        }
    }

    public void deleteNotification(HabitNotification notification) {
        try {
            Dao<HabitNotification, Integer> nDao = getNotificationDao();
            nDao.delete(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createNotification(HabitNotification notification){
        try {
            getNotificationDao().create(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A post that matches an existing one on goal, motivator and motivator status is skipped.
     * Otherwise the motivator is moved to PENDING before the post is stored.
     */
    public void createPendingPost(PendingPost pendingPost) {
        try {
            if (!isPendingPostExist(pendingPost)) {
                Log.d("DEBUG", "Helper.createPendingPost: pending post not exists");

                changeMotivatorState(pendingPost.getMotivator(), Motivator.State.PENDING);
                getPendingPostDao().create(pendingPost);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<PendingPost> getPendingPosts(){
        List<PendingPost> list;
        try {
            list = getPendingPostDao().queryForAll();
        } catch (SQLException e) {
            showLogError(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * All three columns must match for a row to count as the same post. If the query fails, the
     * result is false.
     */
    public boolean isPendingPostExist(PendingPost pendingPost){
        boolean result = false;
        try {
            QueryBuilder<PendingPost, Integer> ppQuery = getPendingPostDao().queryBuilder();
            if(ppQuery.where().eq("pp_goal", pendingPost.getGoal())
                    .and().eq("pp_motivator", pendingPost.getMotivator())
                    .and().eq("pp_motivator_status", pendingPost.getMotivatorStatus())
                    .queryForFirst() != null)
                result = true;
        } catch (SQLException e) {
            showLogError(e);
        }
        return result;
    }

    public List<HabitNotification> getAllHabitNotifications() {
        List<HabitNotification> list;
        try {
            Dao<HabitNotification, Integer> nDao = getNotificationDao();
            list = nDao.queryForAll();
        } catch (SQLException e) {
            showLogError(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns true only when every category key exists and every goal's text is found within the
     * given goal set. It returns false at the first miss, returns true for a table with no goals,
     * and passes SQLException on to the caller.
     */
    public boolean hasGoalsTableInDB(Table table, Goal.GoalDB goalDB) throws SQLException {
        boolean result = false;
        Dao<Category, String> cDao = getCategoryDao();
        for(Category category : table.getCategories())
            if(!cDao.idExists(category.getKey()))
                return result;



        Dao<Goal, Integer> gDao = getGoalDao();
        QueryBuilder<Goal, Integer> gQuery = gDao.queryBuilder();

        for (Goal goal : table.getGoals()) {
            gQuery.where().eq("text", goal.getText()).and().eq("goal_db", goalDB);
            if(gDao.queryForFirst(gQuery.prepare())== null)
                return result;

            // The builder is cleared so the next goal's conditions do not build on the previous
            // goal's.
            gQuery.clear();

        }

        return true;
    }

    /**
     * Fetches only the id column of active goals and counts the returned rows.
     */
    public int getActiveHabitsCount(){
        int count = 0;
        try {
            Dao<Goal, Integer> gDao = getGoalDao();
            QueryBuilder<Goal, Integer> gQb = gDao.queryBuilder();
            count = gQb.selectColumns("id").where().eq("active", true).query().size();
        } catch (SQLException e) {
            showLogError(e);
        }
        return count;
    }

    /**
     * Counts custom goals that are not archived, whether or not they are active.
     */
    public int getCustomHabitsCount(){
        int count = 0;
        try {
            Dao<Goal, Integer> gDao = getGoalDao();
            QueryBuilder<Goal, Integer> gQb = gDao.queryBuilder();
            count = gQb.where().eq("custom", true).and().eq("archived", false).query().size();
        } catch (SQLException e) {
            showLogError(e);
        }
        return count;
    }

    /**
     * and(3) joins the three conditions, so the result holds custom goals that are neither
     * archived nor active.
     */
    public List<Goal> getCustomHabits(){
        List<Goal> list;
        try{
            Dao<Goal, Integer> gDao = getGoalDao();
            QueryBuilder<Goal, Integer> gQb = gDao.queryBuilder();
            list = gQb.where().eq("custom", true).eq("archived", false).eq("active", false).and(3).query();
        } catch (SQLException e) {
            showLogError(e);
            list = new ArrayList<>();
        }
        return list;
    }

    public void updateGoal(Goal goal){
        try {
            getGoalDao().update(goal);
        } catch (SQLException e) {
            showLogError(e);
        }
    }


    /**
     * Counts distinct dates across all progress records. For example, three records on two dates
     * give 2. Query errors are ignored, and the count stays 0.
     */
    public int getCheckedDaysCount(){

        int count = 0;

        try {
            Dao<Current, Integer> cDao = getCurrentDao();
            QueryBuilder<Current, Integer> qB = cDao.queryBuilder();
            // Ids and dates are selected, since getItemsCount counts the distinct dates.
            qB.distinct().orderBy("date", false).selectColumns("id", "date");

            count = getItemsCount(cDao.query(qB.prepare()));

        } catch (SQLException ignored) {}

        return count;

    }

    /**
     * The Date values are compared exactly, to the millisecond, so two records on one day at
     * different times count as two items.
     */
    private int getItemsCount(List<Current> list){
        Set<Date> dates = new HashSet<>();
        for(Current current : list)
            if(!dates.contains(current.getDate()))
                dates.add(current.getDate());
        return dates.size();

    }


    /**
     * Categories are inserted only when their key is missing, so they are never duplicated. Goals
     * are inserted every time, so each call adds new goal rows. Each goal is stored before its
     * queries so they can refer to it, and each query is stored before its criteria for the same
     * reason.
     */
    public static  void fillFromTable(Table table, AbsDatabaseHelper helper, Context context, Goal.GoalDB databaseType) {
        try{
            Dao<Category, String> catDao = helper.getCategoryDao();
            List<Category> categories = table.getCategories();
            for(Category category : categories) {
                if (!catDao.idExists(category.getKey()))
                    catDao.create(category);
            }

            Dao<Goal, Integer> gDao = helper.getGoalDao();
            Dao<Criteria, Integer> critDao = helper.getCriteriaDao();
            Dao<Query, Integer> querDao = helper.getQueryDao();

            List<Goal> goals = table.getGoals();
            QueryBuilder<Category, String> categoryBuilder = catDao.queryBuilder();
            for(Goal goal : goals){
                categoryBuilder.where().eq("key", goal.getKey());
                // Each goal's category is looked up by the goal's key and refreshed, so the goal
                // stores the existing category row.
                PreparedQuery<Category> categoryPrep = categoryBuilder.prepare();
                Category category = catDao.queryForFirst(categoryPrep);
                catDao.refresh(category);
                goal.setCategory(category);
                goal.setGoalDB(databaseType);

                gDao.create(goal);
                List<Query> queries = goal.getQueries();
                for (Query query : queries) {
                    List<Criteria> criteries = query.getCriteries();
                    query.setGoal(goal);

                    querDao.create(query);
                    for (Criteria criteria : criteries) {
                        criteria.setQuery(query);
                        critDao.create(criteria);
                    }
                }
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
    }


    /**
     * Tags every parsed advice with the given set and inserts it. Nothing here checks whether the
     * advice is already stored.
     */
    public static void fillFromAdviceList(AdviceList adviceList, AbsDatabaseHelper helper, Context context, Advice.AdviceDB databaseType) {
        try{
            Dao<Advice, Integer> aDao = helper.getAdviceDao();
            List<Advice> advices = adviceList.getAdvicesList();
            for(Advice advice : advices){
                advice.setAdviceDB(databaseType);
                aDao.create(advice);
            }
            Log.d(TAG, "Advices were added to db");
        }catch(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Simple XML's Persister reads the stream into the requested class. The stream is closed after
     * a successful read. Any exception is printed and makes the method return null.
     */
    public static <T> T getXml(InputStream source, Class<T> clazz){
        Serializer serializer = new Persister();
        T result = null;
        try {
            result = serializer.read(clazz, source);
            source.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * In a full build, each extra set is seeded only if the preferences say it is missing. The
     * wellness goal set is paired with the HEALTHY advice set. Afterwards every goal set is marked
     * bought, and the email sign-in flag and the stored email account are reset.
     */
    public void updateForNewPro() {
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
        if (!context.getResources().getBoolean(R.bool.lite)) {
            if (!spManager.hasDatabase(Goal.GoalDB.PRODUCTIVITY)) {
                fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_productivity),
                        AdviceList.class), this, context, Advice.AdviceDB.PRODUCTIVITY);
                fillDatabaseWithGoals(R.raw.goals_productivity, Goal.GoalDB.PRODUCTIVITY);
            }
            if (!spManager.hasDatabase(Goal.GoalDB.WOMAN)) {
                fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_woman),
                        AdviceList.class), this, context, Advice.AdviceDB.WOMAN);
                fillDatabaseWithGoals(R.raw.goals_woman, Goal.GoalDB.WOMAN);
            }
            if (!spManager.hasDatabase(Goal.GoalDB.WELLNESS)) {
                fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_wellness),
                        AdviceList.class), this, context, Advice.AdviceDB.HEALTHY);
                fillDatabaseWithGoals(R.raw.goals_wellness, Goal.GoalDB.WELLNESS);
            }
            for (Goal.GoalDB goalDB : Goal.GoalDB.values())
                spManager.updateBoughtDatabases(goalDB);

            spManager.setUserAuthenticateIn(Friend.SocialNetwork.EMAIL, false);
            spManager.saveUserEmailAccount(new EmailConfiguration.UserEmailAccount("", ""));
        }
    }

    /**
     * After the base close, the DAO fields listed here are set to null, so their getters fetch new
     * DAOs on the next call.
     */
    @Override
    public void close() {
        super.close();
        currentDao = null;
        criteriaDao = null;
        categoryDao = null;
        goalDao = null;
        queryDao = null;
        targetGoalDao = null;
        currentStatusDao = null;
        adviceDao = null;
    }

    /**
     * Only prints the stack trace. Callers continue with their fallback values.
     */
    private void showLogError(SQLException e){
        e.printStackTrace();
    }


    /**
     * Refreshes the goal's motivator and its content from the database in place and returns the
     * same reference. It returns null when the goal has no motivator.
     */
    public Motivator getMotivator(Goal goal) {
        Motivator m = goal.getMotivator();
        if (m != null) {
            try {
                getMotivatorDao().refresh(m);
                getContentDao().refresh(m.getContent());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    /**
     * Returns the index of the first empty week list from getWeeks. For example, week sizes of 7,
     * 7 and 0 give 2. If no week is empty, or the query fails, it returns 0.
     */
    public int getFinishedWeekNumber(int targetId) {
        try {
            Dao<TargetGoal, Integer> tDao = getTargetGoalDao();
            List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(
                    tDao.queryForFirst(tDao.queryBuilder().where().eq("id_taget", targetId).prepare()), this, false);

            for (int index = 0; index < weeks.size(); index++) {
                List<Current> week = weeks.get(index);
                if (week.isEmpty())
                    return index;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * onCreate calls this inside its try block after the main tables are created. It is public, so
     * other code can call it too.
     */
    public abstract void createSupplementaryTables();
    /**
     * Called after table creation in onCreate and again during the version 5 upgrade, after the
     * advice table exists.
     */
    protected abstract void fillDatabaseWithDefaultAdvices();
    /**
     * Called from onCreate after table creation, before the default advice is seeded.
     */
    protected abstract void fillDatabaseWithDefaultGoals();
}
