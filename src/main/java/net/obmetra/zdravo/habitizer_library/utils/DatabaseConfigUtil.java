/*
 * Writes an ORMLite table configuration file, ormlite_config.txt, describing the model classes in
 * the array. It runs as a standalone program through main. A model class missing from the array is
 * left out of the file until it is added and the program is run again.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Criteria;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Query;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    private static final Class<?>[] classes = new Class[]
            { TargetGoal.class, Category.class, Criteria.class, Current.class, CurrentStatus.class, Goal.class, Query.class, Advice.class };

    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
