/*
 * Robolectric tests of AppService: each builds the service by hand from a start request the app
 * itself issued, lets its timers run with StartApp.run, then checks the effect on the backend or
 * on TaskAPI's stored queue. startRequest removes entries from the application's started-service
 * queue up to the next AppService request, so each call consumes one request and some tests call
 * it only to skip one. The service's static watchdog field is cleared before each test, so one
 * left by an earlier test cannot fire.
 */
package com.evmerio.app;

import android.content.Intent;

import com.evmerio.APIHelper.TaskAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Models.Task_Model;
import com.evmerio.Services.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.evmerio.app.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account part's background work: AppService's location report, its task queue and its watchdog. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTestService {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// The watchdog lives in a static field, so it would outlast each test's service unless it
		// is nulled through reflection.
		java.lang.reflect.Field watchdog = AppService.class.getDeclaredField("watchdog");
		watchdog.setAccessible(true);
		watchdog.set(null, null);
	}

	/** The next start request that the app made for AppService (other services' requests are skipped). */
	static Intent startRequest() {
		Intent next;
		// Requests for other services are removed and dropped; the result is null when the queue
		// runs out without an AppService request.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(AppService.class.getName())) {
				return next;
			}
		}
		return null;
	}

	/** The app launched and started AppService, then the user logged in (a second start request). */
	static ServiceController<AppService> serviceAfterLogin(String email) throws Exception {
		home();
		// The launch's request goes through create and startCommand with start id 1; 300 ms lets
		// the service's startup work run before the login.
		ServiceController<AppService> service = Robolectric.buildService(AppService.class, startRequest()).create().startCommand(0, 1);
		StartApp.run(300);
		TestApp.login(email, "secret7");
		// The login's request reaches the same service instance with start id 2, as a second start
		// of a running service would.
		service.withIntent(startRequest()).startCommand(0, 2);
		return service;
	}

	/**
	 * Builds an unsent task (status "0") asking the backend to delete travelId for uid; createtime
	 * is in seconds, e.g. 5000 ms gives "5".
	 */
	static Task_Model deletion(int uid, String travelId) {
		Task_Model task = new Task_Model();
		task.setApiname("DELETE_TRAVEL");
		task.setStatus("0");
		task.setUid(uid);
		task.setUri("http://www.travelapp.example/mapi-travel/do-delete");
		task.setParam(travelId);
		task.setCreatetime(System.currentTimeMillis() / 1000 + "");
		return task;
	}

	@Test
	public void theServiceReportsTheLocationOfAUserWhoLoggedInAfterItStarted() throws Exception {
		// Location reporting is switched on in the app config before the service starts.
		com.evmerio.Utils.AppConfig.isShowLocation = true;
		final String email = newAccount();
		serviceAfterLogin(email);
		final int uid = db().getUserInfo().getUid();
		// Polls the backend until the user's xpoint is filled in, then expects it within 0.5 of
		// 117.12.
		until(() -> new UserInfo().getUserInfo(uid).getResultData().getXpoint().length() > 0);
		assertEquals(117.12, Double.parseDouble(new UserInfo().getUserInfo(uid).getResultData().getXpoint()), 0.5);
	}

	@Test
	public void theTaskQueueSendsTheOldestRowOncePerRoundAndRemovesItOnSuccess() throws Exception {
		String email = newAccount();
		home();
		int uid = TestApp.login(email, "secret7").getUid();
		TaskAPI tasks = TaskAPI.getInstance(RuntimeEnvironment.getApplication());
		tasks.add_Task(deletion(uid, "990001"));
		tasks.add_Task(deletion(uid, "990002"));
		// Skips the launch's request, so the service is built from the login's request.
		startRequest();
		ServiceController<AppService> service = Robolectric.buildService(AppService.class, startRequest()).create();
		// Two start commands on one service must still send only the oldest row within 1.5 s;
		// 990001 is gone and 990002 remains first.
		service.startCommand(0, 1).startCommand(0, 2);
		StartApp.run(1500);
		assertEquals("the second row waits for the next round", "990002", tasks.getTaskSingle("1=1 order by id asc").getParam());
	}

	@Test
	public void aTaskThatTheBackendRefusesStaysQueued() throws Exception {
		String email = newAccount();
		home();
		int uid = TestApp.login(email, "secret7").getUid();
		TaskAPI tasks = TaskAPI.getInstance(RuntimeEnvironment.getApplication());
		// Travel id "1" is refused by the backend, so this row must remain the oldest one queued.
		tasks.add_Task(deletion(uid, "1"));
		startRequest();
		Robolectric.buildService(AppService.class, startRequest()).create().startCommand(0, 1);
		StartApp.run(1500);
		assertEquals("another user's travel is not deleted", "1", tasks.getTaskSingle("1=1 order by id asc").getParam());
	}

	@Test
	public void aDestroyedServiceSendsNoMoreTasks() throws Exception {
		String email = newAccount();
		home();
		int uid = TestApp.login(email, "secret7").getUid();
		TaskAPI tasks = TaskAPI.getInstance(RuntimeEnvironment.getApplication());
		tasks.add_Task(deletion(uid, "990003"));
		startRequest();
		// Destroyed right after its first start, the service must not send the row within the next
		// 1.5 s.
		Robolectric.buildService(AppService.class, startRequest()).create().startCommand(0, 1).destroy();
		StartApp.run(1500);
		assertEquals("its timers ended with it", "990003", tasks.getTaskSingle("1=1 order by id asc").getParam());
	}

	@Test
	public void theWatchdogRestartsTheServiceOnTheMinuteTick() throws Exception {
		home();
		Robolectric.buildService(AppService.class, startRequest()).create();
		// Drops any start request still queued, so a request found after the tick can only come
		// from it.
		startRequest();
		// ACTION_TIME_TICK is the system's once-a-minute broadcast; sending it directly triggers
		// the watchdog without waiting.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		StartApp.run(200);
		assertNotNull("AppService started again", startRequest());
	}
}
