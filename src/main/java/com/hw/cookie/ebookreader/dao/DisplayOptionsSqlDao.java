/*
 * Persists display option records in the display_options table and rebuilds them from rows. insert
 * and update bind the same twelve columns in the same order. Crop areas and the optional viewport
 * are flattened through Area.toLong, the fit mode is stored as its numeric id and the view as its
 * name. findById reverses those conversions through the nested row mapper. insert writes the
 * generated key back into the passed object, so a later update or delete can target that row by
 * id.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.ebookreader.model.displayoptions.Area;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayView;
import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.hw.cookie.jdbc.AbstractRowMapper;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;

public final class DisplayOptionsSqlDao implements DisplayOptionsDao {

	private final DatabaseHelper database;

	public DisplayOptionsSqlDao(DatabaseHelper database) {
		this.database = database;
	}

	@Override
	public final boolean delete(int id) {
		// Success means exactly one row was removed; an unknown id removes nothing and so gives
		// false.
		int i = database.delete("display_options", "DELETE FROM display_options WHERE id = ?1", id);
		return i == 1;
	}

	@Override
	public final boolean insert(DisplayOptions displayOptions) {
		GeneratedKey key = new GeneratedKeyHolder();

		Long l;
		// viewport is the only area that may be absent; it is bound as SQL NULL so the row mapper
		// can leave the field unset when reading it back.
		if (displayOptions.viewport != null) {
			l = displayOptions.viewport.toLong();
		} else {
			l = null;
		}

		int i = database.insert("display_options", "INSERT INTO display_options (fontSize, reflow, autoCrop, oddCropArea, evenCropArea, viewport, fitMode, displayWidth, displayHeight, style, sharingUserIds, view) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)", key, displayOptions.fontSize, displayOptions.reflow, displayOptions.autoCrop, displayOptions.oddCropArea.toLong(), displayOptions.evenCropArea.toLong(), l, displayOptions.fitMode.id, displayOptions.displayWidth, displayOptions.displayHeight, displayOptions.style, displayOptions.sharingUserIds, displayOptions.view.name);
		// Without a generated key the object keeps its previous id and the call reports failure,
		// even if the row count was 1.
		if (key.getKey() == null) {
			return false;
		} else {
			displayOptions.id = key.getKey().intValue();
			return i == 1;
		}
	}

	@Override
	public final boolean update(DisplayOptions displayOptions) {


		Long l;
		if (displayOptions.viewport != null) {
			l = displayOptions.viewport.toLong();
		} else {
			l = null;
		}

		// Parameter ?13 is the object's id, so an object that was never inserted matches no row
		// and the call returns false.
		int i = database.update("display_options", "UPDATE display_options SET fontSize = ?1, reflow = ?2, autoCrop = ?3, oddCropArea = ?4, evenCropArea = ?5, viewport = ?6, fitMode = ?7, displayWidth = ?8, displayHeight = ?9, style = ?10, sharingUserIds = ?11, view = ?12 WHERE id = ?13 ", displayOptions.fontSize, displayOptions.reflow, displayOptions.autoCrop, displayOptions.oddCropArea.toLong(), displayOptions.evenCropArea.toLong(), l, displayOptions.fitMode.id, displayOptions.displayWidth, displayOptions.displayHeight, displayOptions.style, displayOptions.sharingUserIds, displayOptions.view.name, displayOptions.id);


		return i == 1;
	}

	@Override
	public final DisplayOptions findById(int id) {

		return database.queryForObject("SELECT do.id as id, do.fontSize as fontSize, do.reflow as reflow, do.autoCrop as autoCrop, do.oddCropArea as oddCropArea, do.evenCropArea as evenCropArea, do.viewport as viewport, do.fitMode as fitMode, do.displayWidth as displayWidth, do.displayHeight as displayHeight, do.style as style, do.sharingUserIds as sharingUserIds, do.view as view FROM display_options do  WHERE do.id = ?1", new DisplayOptionsRowMapper(),id);
	}


	private static final class DisplayOptionsRowMapper extends AbstractRowMapper<DisplayOptions> {

		@Override
		public final DisplayOptions mapRow(DbCursor cursor) throws Exception {
			DisplayOptions displayOptions = new DisplayOptions();
			displayOptions.id = cursor.getInt("id");
			displayOptions.fontSize = cursor.getInt("fontSize");
			displayOptions.reflow = cursor.getBoolean("reflow");
			displayOptions.autoCrop = cursor.getBoolean("autoCrop");
			displayOptions.oddCropArea = Area.fromLong(cursor.getLong("oddCropArea"));
			displayOptions.evenCropArea = Area.fromLong(cursor.getLong("evenCropArea"));

			// Checked first so a NULL column leaves viewport null instead of going through
			// Area.fromLong, matching how insert and update write a missing viewport.
			if (!cursor.isNull("viewport")) {
			displayOptions.viewport = Area.fromLong(cursor.getLong("viewport"));
			}
			// fitMode and view are resolved back from the numeric id and the name that insert and
			// update store.
			displayOptions.fitMode = FitMode.fromId(cursor.getInt("fitMode"));
			displayOptions.displayHeight = cursor.getInt("displayHeight");
			displayOptions.displayWidth = cursor.getInt("displayWidth");
			displayOptions.style = cursor.getString("style");
			displayOptions.sharingUserIds = cursor.getBlob("sharingUserIds");
			displayOptions.view = DisplayView.find(cursor.getString("view"));
			return displayOptions;
		}
	}

}
