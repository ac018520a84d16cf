/*
 * Contract for a motivator editing form: init binds a layout, then getResult and notValid read it
 * back; updateConstructorViews refreshes friend views and createHintView wires help text.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.view.View;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

public interface MotivatorInitiator {

  public abstract void init(View v);
  public abstract Motivator getResult();
  public abstract boolean notValid();
  public abstract void updateConstructorViews(List<Friend> friends);
  public abstract void createHintView(final int messageID);
}
