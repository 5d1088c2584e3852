/*
 * Stores image URLs and a favorite flag in a SQLite database named "Wallpaper", in the single
 * table PrankIdeas(id, imageURL, isFav). Each method opens the database, runs one statement or
 * query, then closes it again, so no connection is held between calls. The flag is the text "t" or
 * "f". toggleFavorite flips it, and getFavorites returns only the "t" rows. Rows are turned into
 * ImageItem objects by column position, in the order id, imageURL, isFav.
 */
package com.Pelnerex.Aprilfool.Design;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDatabase extends SQLiteOpenHelper {
    public WallpaperDatabase(Context context) {
        // The version is 1. Raising it makes onUpgrade drop the table, along with every stored
        // row.
        super(context, "Wallpaper", null, 1);
        // The path is static, so every new instance overwrites it with the same value for the same
        // context.
        databasePath = context.getDatabasePath("Wallpaper").getPath();
        this.context = context;
    }

    public static String databasePath;
    Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so a row inserted without an id
        // gets the next number.
        db.execSQL("CREATE TABLE PrankIdeas(id INTEGER PRIMARY KEY,imageURL TEXT,isFav TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        db.execSQL("DROP TABLE IF EXISTS PrankIdeas");
        onCreate(db);
    }

    /**
     * No id is written, so SQLite assigns one. There is no unique constraint, so the same URL can
     * be stored more than once.
     */
    void insertImage(ImageItem imageItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("imageURL", imageItem.getImageUrl());
        values.put("isFav", imageItem.getIsFav());
        db.insert("PrankIdeas", null, values);
        db.close();

    }

    /**
     * Expects a row with this id. If none matches, the cursor stays before the first row and
     * reading column 0 throws.
     */
    ImageItem loadImage(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("PrankIdeas", new String[]{"id", "imageURL", "isFav"}, "id=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        ImageItem imageItem = new ImageItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
        cursor.close();
        db.close();
        return imageItem;
    }

    public List<ImageItem> getAllImages() {
        List<ImageItem> imageItemList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * relies on the table's column order (id, imageURL, isFav) for the indexes 0 to 2
        // below.
        Cursor cursor = db.rawQuery("SELECT  * FROM PrankIdeas", null);

        // An empty table makes moveToFirst return false, and the result is an empty list.
        if (cursor.moveToFirst()) {
            do {
                ImageItem imageItem = new ImageItem();
                imageItem.setId(Integer.parseInt(cursor.getString(0)));
                imageItem.setImageUrl(cursor.getString(1));
                imageItem.setIsFav(cursor.getString(2));

                imageItemList.add(imageItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return imageItemList;
    }

    // Flips the "t"/"f" favorite flag of the given image and returns the number of updated rows.
    public int toggleFavorite(ImageItem imageItem){
        String id = String.valueOf(imageItem.getId());
        String isFav = imageItem.getIsFav();
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Only "f" becomes "t". Any other value, including "t", is set to "f". A null flag makes
        // equals throw.
        if (isFav.equals("f")) {
            values.put("isFav", "t");
            Toast.makeText(context, "Favorite" + imageItem.getIsFav(), Toast.LENGTH_SHORT).show();
        } else {
            values.put("isFav", "f");
            Toast.makeText(context, "Unfavorite", Toast.LENGTH_SHORT).show();
        }
        // id is the primary key, so this returns 1 when the row exists and 0 when it does not.
        int i = db.update("PrankIdeas", values, "id = ?",
                new String[]{id});
        db.close();
        return i;
    }

    public List<ImageItem> getFavorites() {
        List<ImageItem> imageItemList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows whose flag is exactly 't' match. An empty result gives an empty list.
        Cursor cursor = db.rawQuery("SELECT  id,imageURL,isFav FROM PrankIdeas WHERE isFav = 't' ",null);

        if (cursor.moveToFirst()) {
            do {
                ImageItem imageItem = new ImageItem();
                imageItem.setId(Integer.parseInt(cursor.getString(0)));
                imageItem.setImageUrl(cursor.getString(1));
                imageItem.setIsFav(cursor.getString(2));

                imageItemList.add(imageItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return imageItemList;
    }


    public int getImageCount() {
            // The count comes from the size of a cursor over every row. An empty table gives 0.
            String countQuery = "SELECT  * FROM PrankIdeas";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

}
