/*
 * Interrupts every live thread whose name starts with the given prefix, walking up to the root
 * thread group so that threads in all groups are seen. Interrupting only requests a stop, and a
 * thread ends only if it reacts, as Thread_IP_Change does in its sleep. An empty prefix matches
 * all threads, the caller's included.
 */
package com.galdaro.smarthome.Communication;

import android.util.Log;

public class Thread_killer {
public static void Kill_a_type_of_Thread(String Thread_name_prefix)
{
	Log.i("Thread_killer.java", "Kill_a_type_of_Thread函数被调用");
	try {
		//枚举所有线程，从根线程组开始
		ThreadGroup currentGroup =Thread.currentThread().getThreadGroup();
		while (currentGroup.getParent() != null)
		{
			currentGroup = currentGroup.getParent();
		}

		  
		int noThreads = currentGroup.activeCount();

		// activeCount is only an estimate, so the array gets double room, and enumerate's return
		// value gives the real count copied into lstThreads.
		Thread[] enumerated = new Thread[noThreads*2];

		noThreads = currentGroup.enumerate(enumerated);

		Thread[] lstThreads = new Thread[noThreads];

		System.arraycopy(enumerated, 0, lstThreads, 0,noThreads);

		
		Log.i("Thread_killer.java","29行当前线程总个数 = "+lstThreads.length);
		//根据线程名字 判断是不是要杀的线程
		for (Thread thread:lstThreads)
		{
			if (thread.getName().startsWith(Thread_name_prefix))
			{
				long threadId = thread.getId();
				Log.i("Thread_killer.java",
						"36行线程id= "+threadId+"线程名:"+	thread.getName()+",将被杀掉");
				thread.interrupt();
				Log.i("Thread_killer.java","线程被杀掉一个,线程id="+threadId );
				
				                                           
			}
		}

	    }
	    catch(Exception e)

	    {
	    	Log.i("Thread_killer.java", "46线程杀掉失败");
	    	e.printStackTrace();
	    }

}
}
