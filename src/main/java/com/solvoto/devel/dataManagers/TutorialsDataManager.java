package com.solvoto.devel.dataManagers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.site.TutorialListHashModel;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.model.site.TutorialScopeEnum;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;
import com.solvoto.devel.utils.LogUtils;

/**
 * Every method opens its own DBHelper and closes it in finally. Errors are logged and swallowed,
 * so a failure yields false, null, or no change rather than an exception.
 */
public class TutorialsDataManager {

	/* The application Context passed to the class */
	public Context context;

	public TutorialsDataManager(Context context) {
		this.context = context;
	}

	/* Checks to see if the tutorial has already been added to the local db */
	public boolean verify(TutorialScopeEnum tutorialScope, int entity_id) {
		DBHelper dbHelper = new DBHelper(context);

		Cursor cursor = null;
		boolean value = false;

		// A row is identified by the pair (scope id, entity_id). Both are ints, so the pair is
		// concatenated straight into the SQL.
		String query = "SELECT entity_type, entity_id" 
					   + " FROM tutorials"
					   + " WHERE entity_type=" + Integer.toString(tutorialScope.getId())
					   + " AND entity_id=" + Integer.toString(entity_id);

		try {
            cursor = dbHelper.query(query);
			// Any number of matching rows counts as present. A null cursor counts as absent.
			if (cursor != null && cursor.getCount() != 0)
				value = true;
		}
		catch (Exception ex) {
			Log.e(getClass() + " :: verify()", ex.getLocalizedMessage());
		}
		finally {
			// The cursor is closed before the helper that produced it.
			if(cursor != null && !cursor.isClosed())
                cursor.close();
			dbHelper.close();
		}
		return value;
	}

	/* Inserts information into the local db */
	/* Used when inserting a tutorial for the first time */
	public void insertTutorials(TutorialScopeEnum tutorialScope, int entity_id, String hash, String data) {
		DBHelper dbHelper = new DBHelper(context);
		// New rows always start unviewed (0). viewed_tutorial_registration is not written here, so
		// it keeps whatever value the table assigns.
		int has_viewed = 0;

		String queryStart = "INSERT INTO tutorials "
							+ " (entity_type,entity_id,viewed_tutorial,hash,json)"
							+ " VALUES("
							+ Integer.toString(tutorialScope.getId()) + ",";
		String queryMiddle = Integer.toString(entity_id) + ","
							+ " " + has_viewed + ","
							+ " '" + DBHelper.getDBStr(hash) + "',"
							+ "'" + DBHelper.getDBStr(data) + "'"
							+ ")";
		String query = queryStart + queryMiddle;

		try {
			// Nothing here checks for an existing row for this pair. verify() answers that before
			// choosing this or updateTutorials.
			dbHelper.execute(query);
		}
		catch (Exception ex) {
			Log.e(getClass() + " :: insertTutorials()", ex.getLocalizedMessage());
		}
		finally {
			dbHelper.close();
		}
	}

	/* Updates information in the local db */
	/* Used when updating a tutorial */
	public void updateTutorials(TutorialScopeEnum tutorialScope, int entity_id, String hash, String data) {
		DBHelper dbHelper = new DBHelper(context);

		// Only hash and json change, so the viewed flags survive a content update. If no row
		// matches, nothing is written and nothing is inserted.
		String query = "Update tutorials "
					   + "SET hash = '" + DBHelper.getDBStr(hash) + "',"
					   + "json = '" + DBHelper.getDBStr(data) + "'"
					   + " WHERE entity_type = " + Integer.toString(tutorialScope.getId())
					   + " AND entity_id = " + Integer.toString(entity_id);
		try {
			dbHelper.execute(query);
		}
        catch (Exception ex) {
            LogUtils.e(getClass() + " :: updateTutorials()", ex.getLocalizedMessage());
        }
		finally {
			dbHelper.close();
		}
	}

	/* Updates information in the local db */
	/* Used when setting a tutorial as viewed; applies to the row for the given scope and entity */
	public void updateViewed(TutorialScopeEnum tutorialScope, int entity_id, boolean hasViewed) {
		DBHelper dbHelper = new DBHelper(context);
		
		// true is stored as 1 and false as 0. This matches the == 1 test in hasViewedTutorial.
		String query = "Update tutorials "
				+ "SET viewed_tutorial = " + Integer.toString(hasViewed ? 1 : 0)
				+ " WHERE entity_type = ? AND entity_id = ?";
		
		try {
			dbHelper.getWritableDatabase().execSQL(query, new Object[] { tutorialScope.getId(), entity_id });
		}
        catch (Exception ex) {
            LogUtils.e(getClass() + " :: updateViewed()", ex.getLocalizedMessage());
        }
		finally {
			dbHelper.close();
		}
	}
	
	/* Gets a specific viewed entry from the local db */
	/* Used when needing to determine whether a tutorial has been viewed on the current device */
	public boolean hasViewedTutorial(TutorialScopeEnum tutorialScope, int entityId) {
		DBHelper dbHelper = new DBHelper(context);
		
		Cursor cursor= null;
		boolean value = false;
		String query = "SELECT viewed_tutorial" 
				       + " FROM tutorials"
					   + " WHERE entity_type = " + Integer.toString(tutorialScope.getId())
					   + " AND entity_id = " + Integer.toString(entityId);
		try {			
            cursor = dbHelper.query(query);
							
			// If no row matches, or the query throws, the result is false.
			if(cursor != null && cursor.getCount() > 0) {
				// If several rows match, the last row read decides the result.
				while(cursor.moveToNext()) {
					// Any stored value other than 1, including 0 or NULL, reads as not viewed.
					if(cursor.getInt(0) == 1) {
						value = true;
					}
					else {
						value = false;
					}
				}
			}
		}
		catch (Exception ex){
			Log.e(getClass() + " :: hasViewedTutorial()", ex.getLocalizedMessage());
		}
		finally {
			if(cursor != null && !cursor.isClosed())
                cursor.close();
			dbHelper.close();
		}
		return value;
	}

    /* Updates information in the local db */
    /* Used when setting a registration tutorial as viewed; applies to the row for the given scope and entity */
    public void updateViewedRegistrationViewed(TutorialScopeEnum tutorialScope, int entity_id, boolean hasViewed) {
        DBHelper dbHelper = new DBHelper(context);

        // This is the same 1/0 encoding as updateViewed, but written to the separate registration
        // column.
        String query = "Update tutorials "
                + "SET viewed_tutorial_registration = " + Integer.toString(hasViewed ? 1 : 0)
                + " WHERE entity_type = ? AND entity_id = ?";

        try {
            dbHelper.getWritableDatabase().execSQL(query, new Object[] { tutorialScope.getId(), entity_id });
        }
        catch (Exception ex) {
            LogUtils.e(getClass() + " :: updateViewedRegistrationViewed()", ex.getLocalizedMessage());
        }
        finally {
            dbHelper.close();
        }
    }

    /* Gets a specific viewed entry from the local db */
    /* Used when needing to determine whether a registration tutorial has been viewed on the current device */
    public boolean hasViewedRegistrationTutorial(TutorialScopeEnum tutorialScope, int entityId) {
        DBHelper dbHelper = new DBHelper(context);

        Cursor cursor = null;
        boolean value = false;
        String query = "SELECT viewed_tutorial_registration"
                + " FROM tutorials"
                + " WHERE entity_type = " + Integer.toString(tutorialScope.getId())
                + " AND entity_id = " + Integer.toString(entityId);
        try {
            cursor = dbHelper.query(query);

            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    if(cursor.getInt(0) == 1) {
                        value = true;
                    }
                    else {
                        value = false;
                    }
                }
            }
        }
        catch (Exception ex){
            Log.e(getClass() + " :: hasViewedTutorial()", ex.getLocalizedMessage());
        }
        finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            dbHelper.close();
        }
        return value;
    }
	
	/* Gets a specific tutorial from the local db */
	public TutorialListHashModel selectTutorial(TutorialScopeEnum tutorialScope, int entityId) {
		DBHelper dbHelper = new DBHelper(context);
		TutorialListHashModel model = null;
	    Cursor cursor= null;
	    
        String query = "SELECT hash, json"
                       + " FROM tutorials"
				       + " WHERE entity_type = " + Integer.toString(tutorialScope.getId())
				       + " AND entity_id = " + Integer.toString(entityId);
		try {
            cursor = dbHelper.query(query);

			// null means no row was found or the query failed.
			if(cursor != null && cursor.getCount() > 0) {
				model = new TutorialListHashModel();
				while (cursor.moveToNext()) {
					model.setHash(cursor.getString(0));
					// If this JSON fails to parse, the exception is caught after setHash has run.
					// The model is then returned with a hash but without data.
					TutorialListModel data = KnowledgeApp.getInstance().getGsonInstance().fromJson(cursor.getString(1), TutorialListModel.class);
					model.setData(data);
				}	
			}			
		} 
		catch (Exception ex) {
			Log.e(getClass() + " :: selectTutorial()", ex.getLocalizedMessage());
		}
		finally {
			if(cursor != null && !cursor.isClosed())
                cursor.close();
			dbHelper.close();
		}
		return model;
	}
	
	/* Deletes a specific tutorial from the local db */
	public void delete(TutorialScopeEnum tutorialScope, int entity_id) {
		DBHelper dbHelper = new DBHelper(context);
		
		// This removes every row for the pair, including both viewed flags.
		String query = "DELETE FROM tutorials"
						+ " WHERE entity_type = " + Integer.toString(tutorialScope.getId())
						+ " AND entity_id = " + Integer.toString(entity_id);

        try {
           dbHelper.execute(query);
        }
        catch (Exception ex) {
            Log.e(getClass() + " :: delete()", ex.getLocalizedMessage());
        }
        finally {
            dbHelper.close();
        }
	}
}
