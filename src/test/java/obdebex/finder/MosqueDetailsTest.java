/*
 * Tests the mosque details screen and the comment and register forms it opens. Before each test
 * three mosques are seeded, with one comment on mosque 1 and one on mosque 2, and imported.
 * mosque() builds the opening intent, and open() builds the screen and runs pending work. Actions
 * that need an account follow one ladder: with no GET_ACCOUNTS grant the permission is requested;
 * with the grant but no Google account a dialog starting "It appears" is shown; only with both
 * does the action go ahead. Database state is checked directly with single-value queries.
 */
package obdebex.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MosqueDetails, and the comment and register screens it opens. */
public class MosqueDetailsTest extends AppTestBase {

	@Before
	public void mosquesAndComments() throws Exception {
		backend.addMosque("Central Mosque", "Old Town", "80331", "Munich", "Germany", 48.137, 11.575);
		backend.addMosque("North Mosque", "Schwabing", "80802", "Munich", "Germany", 48.165, 11.586);
		backend.addMosque("Airport Mosque", "Freising", "85356", "Freising", "Germany", 48.353, 11.786);
		// Comment ids 1 and 2 tie each comment to that mosque, so mosque 1 shows exactly one
		// comment.
		backend.addComment(1, "ann", "ann@example.com", "Pixel", "Clean", "Nice place");
		backend.addComment(2, "bob", "bob@example.com", "Pixel", "Other", "Elsewhere");
		importMosques();
		new ImportProcessActivity().importComments();
	}

	/**
	 * Only id and favorites vary; every other extra describes Central Mosque whichever id is
	 * passed. Coordinates are microdegrees, so 48137000 stands for 48.137.
	 */
	Intent mosque(String id, String favorites) {
		return new Intent(app, MosqueDetails.class).putExtra("id", id).putExtra("favorites", favorites)
				.putExtra("mosquename", "Central Mosque").putExtra("area", "Old Town").putExtra("city", "Munich")
				.putExtra("pincode", "80331").putExtra("country", "Germany")
				.putExtra("mosquelat", 48137000).putExtra("mosquelong", 11575000);
	}

	MosqueDetails open(Intent intent) {
		MosqueDetails details = Robolectric.buildActivity(MosqueDetails.class, intent).setup().get();
		idle();
		return details;
	}

	/**
	 * This works on an Activity or on a row View, so adapter rows can be read the same way as
	 * screens.
	 */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The permission asked for last; drops the request's intent from the started ones. */
	static String requested(Activity a) {
		// The permission request leaves a started intent in Robolectric's queue. Dropping it here
		// keeps later getNextStartedActivity calls from seeing it.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getLastRequestedPermission().requestedPermissions[0];
	}

	String query(String sql) {
		SQLiteDatabase db = database();
		try {
			// This throws SQLiteDoneException when no row matches. The handle is closed in finally
			// either way.
			return db.compileStatement(sql).simpleQueryForString();
		} finally {
			db.close();
		}
	}

	@Test
	public void showsMosqueFavouriteVisitsAndOwnComments() {
		MosqueDetails details = open(mosque("1", "F"));
		assertEquals("Central Mosque", text(details, R.id.heroview1));
		assertEquals("Germany", text(details, R.id.heroview5));
		ListView comments = details.getListView();
		// Bob's comment belongs to mosque 2, so only Ann's appears.
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("Clean", text(comments.getAdapter().getView(0, null, comments), R.id.subject));
		// Each click flips the stored mark, T then F, straight in donate4masjid.
		details.findViewById(R.id.checkBox1).performClick();
		assertEquals("T", query("select favorites from donate4masjid where _id=1"));
		details.findViewById(R.id.checkBox1).performClick();
		assertEquals("F", query("select favorites from donate4masjid where _id=1"));
		// Each opening adds one visit: 1 after the first open, 2 after the reopen below.
		assertEquals("1", query("select itemCount from RecentActivity where itemID=1"));
		// A favorites extra of "T" opens with the box ticked.
		assertTrue(((android.widget.CheckBox) open(mosque("1", "T")).findViewById(R.id.checkBox1)).isChecked());
		assertEquals("2", query("select itemCount from RecentActivity where itemID=1"));
		// Mosque 3 has no comments. The label follows the id, even though the intent carries
		// Central Mosque's name.
		assertEquals("No Feedbacks given!", text(open(mosque("3", "F")), R.id.noCommentsLabel));
		assertNoAppErrors();
	}

	/** A vote needs the accounts grant and a Google account, asks "Are You Sure?", is posted and the counts reload. */
	@Test
	public void voteIsConfirmedPostedAndCounted() {
		MosqueDetails details = open(mosque("1", "F"));
		details.findViewById(R.id.imageView2).performClick();
		assertEquals(android.Manifest.permission.GET_ACCOUNTS, requested(details));
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		details.findViewById(R.id.imageView2).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("It appears"));
		addAccount("user@example.com");
		details.findViewById(R.id.imageView2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are You Sure?", shadowOf(confirm).getMessage().toString());
		// Cancelling posts nothing, and the count stays at 0.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("( 0 )", text(details, R.id.lockedsum));
		details.findViewById(R.id.imageView2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("( 1 )", text(details, R.id.lockedsum));
		// A vote raises lockedsum only; availablesum stays 0.
		assertEquals("( 0 )", text(details, R.id.availablesum));
		MosqueDetails again = open(mosque("1", "F"));
		assertEquals("( 1 )", text(again, R.id.lockedsum));
		// Votes are counted per mosque: reopening mosque 1 keeps 1, and mosque 2 stays at 0.
		assertEquals("( 0 )", text(open(mosque("2", "F")), R.id.lockedsum));
		assertNoAppErrors();
	}

	/** The map button's location updates end when the screen goes. */
	@Test
	public void mapButtonSendsDirectionsFromDevice() {
		// GET_ACCOUNTS is granted so the location grant is the only one missing.
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		ActivityController<MosqueDetails> screen = Robolectric.buildActivity(MosqueDetails.class, mosque("1", "F")).setup();
		MosqueDetails details = screen.get();
		details.findViewById(R.id.mapgps).performClick();
		assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, requested(details));
		// Without the location grant nothing is started; only the request is made.
		assertNull(shadowOf(details).getNextStartedActivity());
		placeDevice(48.14, 11.58);
		details.findViewById(R.id.mapgps).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// saddr is the device position and daddr the intent's microdegrees divided back: 48137000
		// becomes 48.137.
		assertEquals("http://maps.google.com/maps?saddr=48.14,11.58&daddr=48.137,11.575", map.getDataString());
		LocationManager lm = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
		// The activity itself is the location listener, and destroying it must unregister it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(details));
		screen.destroy();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(details));
		assertNoAppErrors();
	}

	/** Review: grant, then a Google account; the comment is posted, re-imported and shown on the reopened mosque. */
	@Test
	public void reviewNeedsAccountAndNewCommentShows() {
		MosqueDetails details = open(mosque("1", "F"));
		details.findViewById(R.id.btn_addcomment).performClick();
		assertEquals(android.Manifest.permission.GET_ACCOUNTS, requested(details));
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		details.findViewById(R.id.btn_addcomment).performClick();
		// With no account yet, the click shows the dialog and starts no form.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("It appears"));
		assertNull(shadowOf(details).getNextStartedActivity());
		addAccount("user@example.com");
		details.findViewById(R.id.btn_addcomment).performClick();
		Intent write = shadowOf(details).getNextStartedActivity();
		assertEquals(NewCommentActivity.class.getName(), write.getComponent().getClassName());
		NewCommentActivity form = Robolectric.buildActivity(NewCommentActivity.class, write).setup().get();
		((EditText) form.findViewById(R.id.inputSubject)).setText("Friday");
		((EditText) form.findViewById(R.id.inputDesc)).setText("Very full");
		// With posts refused the form stays open. The same form is then resubmitted.
		backend.refusePosts = true;
		form.findViewById(R.id.btnAddComment).performClick();
		idle();
		assertFalse(form.isFinishing());
		backend.refusePosts = false;
		form.findViewById(R.id.btnAddComment).performClick();
		idle();
		// The stored name is "user", the part of the account address before the @.
		assertEquals("user", query("select name from Comments where subject='Friday'"));
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(MosqueDetails.class.getName(), back.getComponent().getClassName());
		assertTrue(form.isFinishing());
		// The form returns to MosqueDetails with an intent that reopens mosque 1.
		ListView comments = open(back).getListView();
		assertEquals(2, comments.getAdapter().getCount());
		// The new comment comes first, ahead of Ann's older one.
		assertEquals("Friday", text(comments.getAdapter().getView(0, null, comments), R.id.subject));
		assertNoAppErrors();
	}

	/** Register: validation sends nothing; a valid form stores the organization id, opens MainActivity and turns the button off. */
	@Test
	public void registerValidatesPostsAndDisablesButton() {
		MosqueDetails details = open(mosque("2", "F"));
		Button register = (Button) details.findViewById(R.id.btn_register_redirect);
		assertTrue(register.isEnabled());
		register.performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		// The form learns which mosque to register from the itemID extra.
		assertEquals("2", intent.getStringExtra("itemID"));
		RegisterMosqueActivity form = Robolectric.buildActivity(RegisterMosqueActivity.class, intent).setup().get();
		// The form opens with a dialog that must be dismissed first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView error = (TextView) form.findViewById(R.id.errortext);
		View send = form.findViewById(R.id.register_masjid);
		((EditText) form.findViewById(R.id.textfieldforemail)).setText("imam@example.com");
		send.performClick();
		// An email with an empty phone still fails: the error shows, and the phone label turns
		// red.
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(Color.RED, ((TextView) form.findViewById(R.id.textView2)).getCurrentTextColor());
		((EditText) form.findViewById(R.id.textfieldformobile)).setText("not a phone");
		send.performClick();
		assertEquals("Invalid Phone number", error.getText().toString());
		((EditText) form.findViewById(R.id.textfieldforemail)).setText("imam@");
		((EditText) form.findViewById(R.id.textfieldformobile)).setText("+49 89 123456");
		send.performClick();
		// With a valid phone the email check runs next, and "imam@" fails it.
		assertEquals("Invalid Email address", error.getText().toString());
		idle();
		assertNull(shadowOf(form).getNextStartedActivity());
		// Failed checks send nothing: no screen starts and id_organization stays 0.
		assertEquals("0", query("select id_organization from donate4masjid where _id=2"));
		((EditText) form.findViewById(R.id.textfieldforemail)).setText("imam@example.com");
		send.performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// A valid form stores organization id 1 for mosque 2 and opens MainActivity.
		assertEquals("1", query("select id_organization from donate4masjid where _id=2"));
		register = (Button) open(mosque("2", "F")).findViewById(R.id.btn_register_redirect);
		assertFalse(register.isEnabled());
		// Reopening the registered mosque shows a disabled button reading "Registered".
		assertEquals("Registered", register.getText().toString());
		assertNoAppErrors();
	}
}
