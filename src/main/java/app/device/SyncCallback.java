package app.device;

/**
 * Three separate outcome hooks; implementers must provide all of them.
 */
public interface SyncCallback
{
	void onSuccess();
	void onFailure();
	void onComplete();
}
