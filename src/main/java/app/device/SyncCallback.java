package app.device;

/**
 * What the profile tab asks of its host: the expired or active subscriptions, or the logout
 * confirmation; implementers must provide all of them.
 */
public interface SyncCallback
{
	void showExpiredSubscriptions();
	void showActiveSubscriptions();
	void confirmLogout();
}
