/*
 * Main screen of consumer mode: it builds a branded action bar, a tabbed ViewPager from
 * ConsumerFragmentPagerAdapter, and About and Help menu entries. On creation it makes the user
 * accept terms through non-cancelable dialogs and shows the tutorial once. Agree stores
 * "agreedToTerms", disagree leads to a dialog that reopens the terms dialog, and Learn more opens
 * ConsumerEULAActivity, whose cancelled result also leads back to the disagree dialog. The
 * selected tab is saved and restored across re-creation.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.CellMD;
import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.recell.device.android.cellmd.gui.TutorialActivity;

public class ConsumerHomeActivity extends AppCompatActivity {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Indexed by tab position in setupTabs, so it needs one entry per page in
	 * ConsumerFragmentPagerAdapter.
	 */
	private final int[] tabIcons = {
			R.drawable.tab_icon_testing
	};
	public static final int EULA_REQUEST = 9000;
	public static final String POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_home);
		getSupportActionBar().setElevation(0);
		// DISPLAY_SHOW_CUSTOM replaces the title with the branding layout set on the next line.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_branding_center);
		View brandingView = getSupportActionBar().getCustomView();
		View iconImageView = brandingView.findViewById(R.id.icon);
		iconImageView.setPadding(dpToPx(18), dpToPx(18),
				dpToPx(18), dpToPx(18));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ConsumerFragmentPagerAdapter(getSupportFragmentManager(), this));
		viewPager.setCurrentItem(0);
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(viewPager);
		setupTabs();
		// The terms dialog appears each time the activity is created until the flag is stored.
		boolean agreedToTerms = PreferencesManager.getBoolean("agreedToTerms", false);
		if(!agreedToTerms){
			showTermsDialog();
		}
		boolean appFirstTimeStartup = PreferencesManager.getBoolean("appFirstTimeStartup", true);
		if(appFirstTimeStartup){
			Intent tutorialIntent = new Intent(this, TutorialActivity.class);
			// The flag is cleared before the tutorial starts, so the tutorial is shown only on the
			// first launch.
			PreferencesManager.putBoolean("appFirstTimeStartup", false);
			startActivity(tutorialIntent);
		}
	}

	/**
	 * Scales by densityDpi over 160. Example: densityDpi 320 turns 18 dp into 36 px.
	 */
	public static int dpToPx(int dp){
		DisplayMetrics displayMetrics = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When no "udi" value is stored, CellMD.getUDI is called on every resume until one exists.
		String udi = PreferencesManager.getString("udi", null);
		if (udi == null) {
			CellMD.getInstance().getUDI();
		}
	}

	private void setupTabs() {
		// Runs after setupWithViewPager, which creates one tab per adapter page. Each tab gets the
		// custom item layout and the icon at the same index.
		for(int i = 0; i < tabLayout.getTabCount(); ++i){
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(R.layout.tab_item);
				tab.setIcon(tabIcons[i]);
			}
		}
	}

	public void setCurrentViewPagerItem(int index){
		viewPager.setCurrentItem(index, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case EULA_REQUEST:
				switch (resultCode){
					case RESULT_OK:
						break;
					// RESULT_CANCELED is also what arrives when the user leaves the EULA page with
					// Back, so that path also shows the disagree dialog. RESULT_OK needs nothing
					// here because ConsumerEULAActivity already stored the flag.
					case RESULT_CANCELED:
						showDisagreeDialog();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Not cancelable, so the user must pick a button. Agree stores the flag, Disagree chains to
	 * showDisagreeDialog, and Learn more opens the EULA page with EULA_REQUEST.
	 */
	private void showTermsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.consumer_menu_terms_conditions)
				.setMessage(R.string.consumer_eula_dialog_message)
				.setPositiveButton(R.string.consumer_eula_dialog_agree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PreferencesManager.putBoolean("agreedToTerms", true);
					}
				})
				.setNegativeButton(R.string.consumer_eula_dialog_disagree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDisagreeDialog();
					}
				})
				.setNeutralButton(R.string.consumer_eula_dialog_learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(ConsumerHomeActivity.this, ConsumerEULAActivity.class);
						startActivityForResult(intent, EULA_REQUEST);
					}
				})
				.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Its only button reopens the terms dialog, which keeps the user in the terms loop until they
	 * agree.
	 */
	private void showDisagreeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.consumer_menu_terms_conditions)
				.setMessage(R.string.consumer_eula_dialog_message_disagree)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showTermsDialog();
					}
				})
				.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.consumer_mode, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.consumerModeAbout:
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);
				return true;
			case R.id.consumerModeHelp:
				Intent helpIntent = new Intent(this, HelpActivity.class);
				startActivity(helpIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved here and read back in onRestoreInstanceState.
		outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate, so it overrides the setCurrentItem(0) made there.
		viewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
	}
}
