/*
 * Loads a level pack from a protobuf asset into named categories of Level objects, and keeps each
 * level's solved flag in a private file of '0'/'1' characters named after the pack. The
 * constructor parses the asset under the activity's pack path and then reads the statistics, so
 * the flags line up with the parsed order. Saving writes them back in the same category-then-level
 * order.
 */
package ru.privitia.games.magneticBall;

import android.content.Context;
import android.graphics.Point;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

class Levels {
	/**
	 * levels.get(i) holds the levels of categories.get(i); parse fills both lists together, so the
	 * indexes match.
	 */
	protected List<ArrayList<Level>> levels = new ArrayList<ArrayList<Level>>(3);
	protected List<String> categories = new ArrayList<String>(3);
	protected String fileName = "";

	protected Levels(String fileName) {
		this.fileName = fileName;
		// parse must run first: readStatistics sizes its buffers from the parsed lists and reads
		// nothing useful from empty ones.
		parse(MagneticBallActivity.instance.levelsPacksPath + "/" + fileName);
		readStatistics(fileName);
	}
	
	void parse(String fileName) {
		// On IOException the stack trace is printed and any categories added before the failure
		// are kept.
		try (InputStream is = MagneticBallActivity.instance.getAssets().open(
					fileName)) {
			ProtoLevels.Levels protoLevels = ProtoLevels.Levels.parseFrom(is);
			for (int i=0; i < protoLevels.getCategoriesCount(); i++) {
				categories.add(protoLevels.getCategories(i).getName());
				ArrayList<Level> alevels = new ArrayList<Level>(protoLevels.getCategories(i).getLevelsCount());
				this.levels.add(alevels);
				for (int j=0; j < protoLevels.getCategories(i).getLevelsCount(); j++) {
					Level level = getLevel(protoLevels.getCategories(i).getLevels(j));
					alevels.add(level);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the level description; the Level still needs start() before play to build its
	 * field and working blocks.
	 */
	Level getLevel(ProtoLevels.Levels.Category.Level protoLevel) {
		Level level = new Level();
		level.id = protoLevel.getId();
		level.fieldSize = protoLevel.getSize();
		level.blueBlocksCount = protoLevel.getBlueBlocksCount();
		level.target = getBlock(protoLevel.getTarget());
		level.startPos = new Point(protoLevel.getPlayer().getX(), protoLevel.getPlayer().getY());
		level.startBlocks = new Block[protoLevel.getBlocksCount()];
		for (int i=0; i < level.startBlocks.length; i++)
			level.startBlocks[i] = getBlock(protoLevel.getBlocks(i));
		return level;
	}
	
	Block getBlock(ProtoLevels.Levels.Category.Level.Block protoBlock) {
		Block block = new Block(protoBlock.getId());
		block.value = protoBlock.getValue();
		block.x = protoBlock.getX();
		block.y = protoBlock.getY();
		return block;
	}

	/**
	 * запись статистики в файл
	 */
	protected void saveStatistics() {
		_saveStatistics(fileName);
	}
	
	/**
	 * чтение статистики из файла
	 */
	private void readStatistics(String file_name) {
		try {
			FileInputStream fIn = MagneticBallActivity.instance
					.openFileInput(file_name);
			InputStreamReader isr = new InputStreamReader(fIn);
			for (int i = 0; i < levels.size(); i++) {
				// One character per level in this category, read in sequence: a category of 3
				// levels reading "101" marks its first and third levels solved.
				char[] inputBuffer = new char[levels.get(i).size()];
				isr.read(inputBuffer);
				for (int j = 0; j < levels.get(i).size(); j++)
					levels.get(i).get(j).isSolved = (inputBuffer[j] == '1');
			}
			isr.close();
			fIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one character per level with no separators; MODE_PRIVATE replaces the previous
	 * contents of the pack's file.
	 */
	private void _saveStatistics(String file_name) {
		try {
			FileOutputStream fOut = MagneticBallActivity.instance
					.openFileOutput(file_name, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			for (int i = 0; i < levels.size(); i++) {
				for (int j = 0; j < levels.get(i).size(); j++) {
					if (levels.get(i).get(j).isSolved)
						osw.write('1');
					else
						osw.write('0');
				}
			}
			osw.flush();
			osw.close();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
