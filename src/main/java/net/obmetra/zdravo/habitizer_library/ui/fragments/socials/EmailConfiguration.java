package net.obmetra.zdravo.habitizer_library.ui.fragments.socials;

/**
 * E-mail account settings for sending promises by mail.
 */
public class EmailConfiguration {

    /**
     * The e-mail account: its name and its password in encrypted form.
     */
    public static class UserEmailAccount {

        public String name;
        public String aesPassword;

        public UserEmailAccount(String name, String aesPassword) {
            this.name = name;
            this.aesPassword = aesPassword;
        }
    }
}
