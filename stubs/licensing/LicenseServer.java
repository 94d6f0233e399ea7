// Stand-in for the licence server that a full build asks whether this copy was bought. It can't
// be reached from here, so it always refuses, on a thread of its own as an answer from the network
// would come.
package licensing;

import android.content.Context;

public class LicenseServer
{
	public interface Callback
	{
		void allowed();
		void refused(String reason);
	}

	public static void check(Context ctx, String key, final Callback callback)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				callback.refused("This copy is not licensed.");
			}
		}, "licence check").start();
	}
}
