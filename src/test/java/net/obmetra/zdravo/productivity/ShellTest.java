package net.obmetra.zdravo.productivity;

import android.widget.ListView;
import android.widget.TextView;

import net.obmetra.zdravo.productivity.activity.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class ShellTest extends AppTest {

	@Test
	public void acceptingTheLicenceStoresItAndOpensAddHabit() {
		UserLicenseActivity licence = start(UserLicenseActivity.class);
		licence.findViewById(R.id.user_license_accept_btn).performClick();
		assertTrue(prefs().isConfirmed());
		assertEquals(AddHabitActivity.class.getName(), next(licence));
		assertTrue(licence.isFinishing());
	}

	@Test
	public void sideMenuRowsOpenTheirScreens() {
		HelpActivity help = start(HelpActivity.class);
		ListView rows = (ListView) help.findViewById(R.id.menu_dummy).findViewById(android.R.id.list);
		String[] expected = { ActiveHabitsActivity.class.getName(), BuyCoinActivity.class.getName(),
				MotivatorsActivity.class.getName(), ArchiveActivity.class.getName(), StatusActivity.class.getName(),
				PrefsActivity.class.getName(), null, AboutActivity.class.getName() };
		for (int i = 0; i < expected.length; i++) {
			rows.performItemClick(rows.getChildAt(i), i, i);
			assertEquals("row " + i, expected[i], next(help));
		}
	}
}
