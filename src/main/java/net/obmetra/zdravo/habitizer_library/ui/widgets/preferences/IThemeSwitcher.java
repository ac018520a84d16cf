package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

/**
 * Host of the settings that applies a newly chosen theme.
 */
public interface IThemeSwitcher {

    /**
     * @return true when the theme change was handled
     */
    boolean switchTheme();
}
