package com.gardevel.safekidschat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.zaltetix.playchat.services.IMService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;

public class LoginTest extends AppTestBase {

	@Test
	public void parentLogsInAndReachesFriendListWithUserDataSaved() {
		Store.User parent = store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		Login login = logIn("patparent", "secret123");
		Intent next = waitForStarted(login);
		assertEquals(FriendList.class.getName(), next.getComponent().getClassName());
		assertEquals("patparent", IMService.USERNAME);
		assertEquals(String.valueOf(parent.id), login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_Id", null));
		assertEquals("parent", login.getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("user_type", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		store().addUser("parent", "Pat", "patparent", "secret123", "pat@mail.example", 0);
		logIn("patparent", "wrongpass1");
		waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("Make sure your user name and password are correct");
			}
		});
	}
}
