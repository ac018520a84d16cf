package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Asks the host to show a social network login.
 */
public interface LoginSocialNetworkListener {
	/**
	 * Show social network login dialog.
	 */
	void showLoginDialog();
}
