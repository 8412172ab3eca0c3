/*
 * Runs the app's screens: a main menu, then a pack list, a category list and a level list, each
 * replacing the content view and pushing its own name onto menuLevel so Back can rebuild the
 * screen before it. Choices made in the pack and category menus are held in the _tmp fields and
 * become current only when a level is tapped. The chosen pack, category and level id are restored
 * from shared preferences in onCreate and saved, with the solved flags, in onStop. The static
 * instance lets Levels reach assets and private files.
 */
package ru.privitia.games.magneticBall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Stack;

public class MagneticBallActivity extends Activity {
	/**
	 * Set in onCreate; Levels opens assets and files through it, so no Levels may be built before
	 * onCreate has run.
	 */
	protected static MagneticBallActivity instance;
	int category;  // категория уровней
	/**
	 * The _tmp fields hold what the user is browsing, so backing out of the menus leaves the
	 * playing pack and category unchanged.
	 */
	int category_tmp;  // категория уровней (временная)
	protected int currentLevelId;  // id текущего уровня
	Levels levels, levels_tmp;		// массив уровней (и статистики)
	String packFileName, packFileName_tmp;	// имя файла пака уровней
	/**
	 * The top entry is the screen on display and the one beneath it is where Back returns.
	 */
	private Stack<String> menuLevel = new Stack<String>();	// для регулирования вложенности меню при нажатии кнопки back;

	protected TextView textVTurnsCount;
	protected View1 view1;
	protected TextView textLevelId;
	private SharedPreferences sharedPreferences;
	String levelsPacksPath = "levels_packs";	// путь на ассетах, где лежат паки уровней

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		sharedPreferences = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
		// On first launch the defaults apply: pack "Mode 1", category 0, level 0.
		packFileName = sharedPreferences.getString("pack_file_name", "Mode 1");
		category = sharedPreferences.getInt("category", 0);
		currentLevelId = sharedPreferences.getInt("current_level_id", 0);

		// Prefix for each level's list label; Level.toString appends the 1-based id, so id 4 shows
		// as the prefix followed by 5.
		Level.levelText = getResources().getString(R.string.text_levelText) + " ";
		showMainMenu();		
	}

	private void showMainMenu() {
		menuLevel.push("showMainMenu");
		setContentView(R.layout.main_menu);
	}

	public void btnLevels_click(View view) {
		showLevelsPacksMenu();
	}
	
	/**
	 * показывает меню выбора паков уровней
	 */
	private void showLevelsPacksMenu() {
		menuLevel.push("showLevelsPacksMenu");
		try {
			// Each asset file name under levelsPacksPath becomes one row, and the tapped name is
			// passed on to Levels, which opens it under the same path. If listing fails, the entry
			// is already pushed but the screen stays as it was.
			final String[] strings = getAssets().list(levelsPacksPath);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings);
			setContentView(R.layout.level_select);
			
			ListView lv = findViewById(R.id.levels_list);
			lv.setAdapter(aa);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					packFileName_tmp = strings[position];
					showCategoryMenu();
				}
			});
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * показывает меню выбора категорий уровней
	 */
	private void showCategoryMenu() {
		menuLevel.push("showCategoryMenu");
		// A pack is parsed and its statistics read only when a new file is picked: the playing
		// pack is reused if chosen again, and the last browsed pack is reused if unchanged.
		if (levels != null && levels.fileName.equals(packFileName_tmp))
			levels_tmp = levels;
		else if (levels_tmp == null || !packFileName_tmp.equals(levels_tmp.fileName)) 
			levels_tmp = new Levels(packFileName_tmp); 

		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, levels_tmp.categories);
		setContentView(R.layout.level_select);
		
		ListView lv = findViewById(R.id.levels_list);
		lv.setAdapter(aa);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				category_tmp = position;
				showLevelSelectMenu();
			}
		});
	}

	// показывает меню выбора уровня
	private void showLevelSelectMenu() {
		menuLevel.push("showLevelSelectMenu");
		setContentView(R.layout.level_select);
		ListView lv = findViewById(R.id.levels_list);
		lv.setCacheColorHint(Color.TRANSPARENT);

		// Rows come from the browsed pack and category, with solved marks from that pack's
		// statistics.
		MyArrayAdapter aa = 
			new MyArrayAdapter(this, levels_tmp.levels.get(category_tmp));
		lv.setAdapter(aa);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				currentLevelId = position;
				// The outgoing pack's statistics are saved before it is replaced, since onStop
				// saves only the Levels that is current at that time.
				if (levels != null)
					levels.saveStatistics();
				levels = levels_tmp;
				packFileName = packFileName_tmp;
				category = category_tmp;
				// showPlayField does not use its View argument, so null serves here.
				showPlayField(null);
			}
		});
	}

	public void btn_about_onClick(View view) {
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setTitle(R.string.btn_about);
		Resources res = getResources();
		StringBuilder msg = new StringBuilder();
		msg.append(res.getString(R.string.app_name));
		msg.append(' ');
		try {
			// If the package lookup fails only the version is lost; the message still gets the
			// name and the about text.
			msg.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		msg.append('\n');
		msg.append(res.getString(R.string.msg_about));
		ad.setMessage(msg.toString());
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ad.cancel();
				}
			}
		);
		ad.show();
	}
	
	public void btn_prevLevel_click(View view) {
		view1.prevLevel();
	}

	public void btn_nextLevel_click(View view) {
		view1.nextLevel();
	}

	public void showPlayField(View view) {
		menuLevel.push("showPlayField");
		// Reached from the main menu with no pack chosen this session, it loads the pack restored
		// from preferences.
		if (levels == null)
			levels = new Levels(packFileName);
		setContentView(R.layout.playfield);
		textVTurnsCount = instance.findViewById(R.id.text_turnsCount);
		textVTurnsCount.setText("0");
		textLevelId = findViewById(R.id.text_level_id);
		// The level number is shown 1-based: id 0 displays as 1.
		textLevelId.setText(String.format("%d", currentLevelId + 1));
	}

	/**
	 * Back pops the current screen and then the previous one, which the show methods push again;
	 * the main menu entry stays, as the system may keep the activity, and lets the system handle Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String s = menuLevel.pop();
			if (!s.equals("showMainMenu")) {
				// For example, with the stack holding main, packs, categories: Back pops
				// categories, then packs, and showLevelsPacksMenu pushes packs again, leaving
				// main, packs.
				s = menuLevel.pop();
				if (s.equals("showMainMenu"))
					showMainMenu();
				else
				if (s.equals("showLevelsPacksMenu"))
					showLevelsPacksMenu();
				else
				if (s.equals("showLevelSelectMenu"))
					showLevelSelectMenu();
				else
				if (s.equals("showCategoryMenu"))
					showCategoryMenu();
				else 
					res = super.onKeyDown(keyCode, event);
			} 
			else {
				menuLevel.push(s);
				res = super.onKeyDown(keyCode, event);
			}
		} 
		else 
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	@Override 
	protected void onStop() {
		super.onStop();
		// Stores the current choices for onCreate to restore; apply writes them in the background.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pack_file_name", packFileName);
		editor.putInt("category", category);
		editor.putInt("current_level_id", currentLevelId);
		editor.apply();
		if (levels != null)
			levels.saveStatistics();
	}
}
