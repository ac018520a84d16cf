package net.obmetra.zdravo.habitizer_library;

/**
 * Selects whether the advertisement-showing action variants are used; LITE gets the Lite action
 * classes.
 */
public enum AppType {
    LITE,   // Need to show advertisements
    PRO     // w/o Advertisements
}
