/*
 * Habit-check fragment for the productivity app, which uses PostService as its service class.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsHabitCheckFragment;
import net.obmetra.zdravo.productivity.services.PostService;

public class HabitCheck extends AbsHabitCheckFragment {

	@Override
    protected Class getServiceClass() {
        // The service class supplied to the base fragment.
        return PostService.class;
    }
}
