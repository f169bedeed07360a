/*
 * Stores photo records in a local SQLite database reached through DBOpenHelper, turns query
 * results into Photo objects, and keeps a pending-sync table named ossphotobackup up to date. Each
 * public method opens the writable database into the shared database field if it is null, runs raw
 * SQL with bound string arguments, and then calls close(), which closes the connection and sets
 * the field back to null so the next call reopens it. Query methods hand their cursor to
 * getPhotoList, which walks every row, builds Photo objects and closes the cursor. Writes that
 * touch type-0 photos also call Ossphotobackup with code 1 (delete), 2 (add) or 3 (update) to
 * record the change, and that helper closes the database itself. A separate newphotos table, with
 * path, type, datetimes and city columns, is read and written by its own smaller group of methods.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片数据库操作
 */
public class PhotoDatabase {
    /**
     * Built once in the constructor; every lazy open in this class asks it for the writable
     * database.
     */
    private DBOpenHelper openHelper = null;
    /**
     * Shared connection handle, non-null only between a method's lazy open and its close();
     * Ossphotobackup also opens and closes it, so a caller's handle can be reset to null partway
     * through a call.
     */
    private SQLiteDatabase database = null;

    /**
     * Only creates the helper; no connection is opened until the first query or write.
     */
    public PhotoDatabase(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    /**
     * 根据相册ID查询该相册的照片
     *
     * @param album
     * @return
     */
    public List<Photo> findAllByAlbum(long album) {
        // close() leaves the field null after every earlier call, so in practice the database is
        // reopened here on almost every call.
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // The album id is bound as its decimal text, so album 42 becomes "42"; rows come back
            // highest number first.
            cursor = database.rawQuery("select * from photo where album = ? order by number desc", new String[]{album + ""});
            // A null cursor gives an empty list here, while the sort variants further down return
            // null in the same case.
            if (cursor == null) {
                close();
                return photoList;
            }
            // getPhotoList builds its own list and closes the cursor, so addAll runs only after
            // every row was mapped.
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 根据相册ID查询该相册的照片(仅 type 为 0)
     *
     * @param album
     * @return
     */
    public List<Photo> findPhotoByAlbum(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Same as findAllByAlbum with an extra type = 0 filter, so rows of any other type are
            // left out.
            cursor = database.rawQuery("select * from photo where album = ? and type = 0 order by number desc", new String[]{album + ""});
            if (cursor == null) {
                close();
                return photoList;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }


    /**
     * 根据相册2ID查询该相册的照片（包括子文件）
     *
     * @param album
     * @return
     */
    public List<Photo> findPhotoByAlbumTwo(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Photos here store a child album key in their album column: the subquery collects the
            // createtime of every albumthree row whose albumcreatetime equals the argument. For
            // argument 5 with albumthree rows (createtime 10, albumcreatetime 5) and (11, 5),
            // photos with album 10 or 11 are returned. There is no order by, so row order is
            // whatever SQLite yields.
            cursor = database.rawQuery("select * from photo where album in (select createtime from albumthree where albumcreatetime=? )", new String[]{album + ""});
            if (cursor == null) {
                close();
                return photoList;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 根据相册3ID查询该相册的照片（包括子文件）
     *
     * @param album
     * @return
     */
    public List<Photo> findPhotoByAlbumThree(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Collects keys from two levels and merges them with union: albumtwo children of the
            // argument, plus albumthree children of those children. With albumtwo (20, parent 7)
            // and albumthree (30, parent 20), argument 7 selects photos whose album is 20 or 30.
            // The same id is bound twice, once for each ? placeholder.
            cursor = database.rawQuery("select * from photo where album in ( select createtime from albumthree where albumcreatetime in (select createtime from albumtwo where albumcreatetime=?)  union  select createtime from albumtwo where albumcreatetime=?  )"
                    , new String[]{album + "", album + ""});
            if (cursor == null) {
                close();
                return photoList;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }


    /**
     * 根据相册ID时间排序查询照片
     *
     * @param album
     * @return
     */
    public List<Photo> findAllPhotosOrderTime(long album) {
        // From here on the sort variants use no try block, so a query error reaches the caller
        // instead of being logged.
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Newest createtime first; a null cursor makes this method return null rather than an
        // empty list.
        Cursor cursor = database.rawQuery("select * from photo where album = ?  order by createtime desc", new String[]{album + ""});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        // getPhotoList has already closed the cursor, so the isClosed check normally skips this
        // close.
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据相册ID增加时间排序查询照片
     *
     * @param album
     * @return
     */
    public List<Photo> findAllPhotosOrderAddTime(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // SQLite column names are case-insensitive, so addTime here is the same column the inserts
        // write as addtime.
        Cursor cursor = database.rawQuery("select * from photo where album = ?  order by addTime desc", new String[]{album + ""});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据相册ID地点排序查询照片
     *
     * @param album
     * @return
     */
    public List<Photo> findAllPhotosOrderPlace(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Sorts by city name descending, then newest createtime first within each city; rows with
        // a null city sort after named cities in a descending order.
        Cursor cursor = database.rawQuery("select * from photo where album = ?  order by city desc,createtime desc", new String[]{album + ""});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据相册ID按照大小排序查询照片
     *
     * @param album
     * @return
     */
    public List<Photo> findAllPhotosOrderSize(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Largest size first; photos of equal size fall back to newest createtime first.
        Cursor cursor = database.rawQuery("select * from photo where album = ?  order by size desc,createtime desc", new String[]{album + ""});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }


    /**
     * 查询所有照片拍摄月份
     *
     * @return
     */
    public List<String> findMonth() {
        // Returns distinct values of the time column, newest text value first; the list is empty
        // when the table is empty and null only if the cursor is null.
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<String> time = null;
        Cursor cursor = database.rawQuery("select distinct time from photo order by time desc", null);
        if (cursor != null) {
            time = new ArrayList<>();
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for an absent column and the getter then throws; the
                // result is not checked here or in the other mappers.
                time.add(cursor.getString(cursor.getColumnIndex("time")));
            }
            if (!cursor.isClosed()) cursor.close();
            close();
        } else {
            close();
        }
        return time;
    }

    /**
     * 根据月份查询照片
     *
     * @param time
     * @return
     */
    public List<Photo> findAllByMonth(String time) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Limits results to photos whose album value matches the id of an album row with password
        // = 0, so rows in albums with any other password value are excluded.
        Cursor cursor = database.rawQuery("select * from photo where time = ? and album in (select id from album where password = 0 ) order by addtime desc", new String[]{time});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据月份查询照片(排除加密相册, 仅 type 为 0)
     *
     * @param time
     * @return
     */
    public List<Photo> findPhotoByMonth(String time) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Same filter as findAllByMonth plus type = 0.
        Cursor cursor = database.rawQuery("select * from photo where time = ? and type = 0 and album in (select id from album where password = 0 ) order by addtime desc", new String[]{time});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据天查询照片
     *
     * @param day
     * @return
     */
    public List<Photo> findPhotoByDay(String day) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Filters on the day column rather than time, with the same type = 0 and password = 0
        // restrictions as findPhotoByMonth.
        Cursor cursor = database.rawQuery("select * from photo where day = ? and type = 0 and album in (select id from album where password = 0 ) order by addtime desc", new String[]{day});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据收藏查询所有收藏的照片
     *
     * @return
     */
    public List<Photo> findAllByFavorite() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Only rows whose favorite is exactly 1 match; any other value, including NULL, is left
        // out.
        Cursor cursor = database.rawQuery("select * from photo where favorite = 1 order by addtime desc", null);
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;

    }

    /**
     * (仅 type 为 0) 根据收藏查询所有收藏的照片
     *
     * @return
     */
    public List<Photo> findPhotoByFavorite() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Same as findAllByFavorite but limited to type 0.
        Cursor cursor = database.rawQuery("select * from photo where favorite = 1 and type = 0 order by addtime desc", null);
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 根据照片ID查询照片
     *
     * @param id
     * @return
     */
    public Photo findPhotoById(int id) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        Photo mPhoto = null;
        try {
            // The id is bound as text; SQLite compares it with the column by that column's type
            // affinity.
            cursor = database.rawQuery("select * from photo where id = ?", new String[]{id + ""});
            if (cursor == null) {
                close();
                return null;
            }
            // The moveToFirst result is ignored; when no row matches, the first getter below
            // throws, the catch logs it, and the method returns null.
            cursor.moveToFirst();
            // Maps all 23 columns in the same order getPhotoList uses; a change to the Photo
            // constructor must be made in this copy and the other two as well.
            mPhoto = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")),
                    cursor.getString(cursor.getColumnIndex("oldpath")), cursor.getLong(cursor.getColumnIndex("album")),
                    cursor.getLong(cursor.getColumnIndex("addtime")), cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getLong(cursor.getColumnIndex("createtime")), cursor.getLong(cursor.getColumnIndex("modifytime")),
                    cursor.getInt(cursor.getColumnIndex("height")), cursor.getInt(cursor.getColumnIndex("width")),
                    cursor.getLong(cursor.getColumnIndex("size")), cursor.getInt(cursor.getColumnIndex("favorite")),
                    cursor.getString(cursor.getColumnIndex("remarks")), cursor.getString(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("province")),
                    cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("district")),
                    cursor.getString(cursor.getColumnIndex("address")), cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("number")));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return mPhoto;
    }

    /**
     * 根据照片地址查询照片
     *
     * @param path
     * @return
     */
    public Photo findPhotoByPath(String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        Photo mPhoto = null;
        try {
            // If several rows share the path, only the first one SQLite returns is mapped.
            cursor = database.rawQuery("select * from photo where path = ?", new String[]{path});
            if (cursor == null) {
                close();
                return null;
            }
            cursor.moveToFirst();
            mPhoto = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")),
                    cursor.getString(cursor.getColumnIndex("oldpath")), cursor.getLong(cursor.getColumnIndex("album")),
                    cursor.getLong(cursor.getColumnIndex("addtime")), cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getLong(cursor.getColumnIndex("createtime")), cursor.getLong(cursor.getColumnIndex("modifytime")),
                    cursor.getInt(cursor.getColumnIndex("height")), cursor.getInt(cursor.getColumnIndex("width")),
                    cursor.getLong(cursor.getColumnIndex("size")), cursor.getInt(cursor.getColumnIndex("favorite")),
                    cursor.getString(cursor.getColumnIndex("remarks")), cursor.getString(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("province")),
                    cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("district")),
                    cursor.getString(cursor.getColumnIndex("address")), cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("number")));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return mPhoto;
    }


    /**
     * 是否存在该照片
     *
     * @param oldPath
     * @return
     */
    public boolean findPhoto(String oldPath) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // A match is decided on oldpath alone, and any count of one or more gives true.
        Cursor cursor = database.rawQuery("select * from photo where oldpath = ?", new String[]{oldPath});
        if (cursor == null || cursor.getCount() == 0) {
            // The cursor is closed only when it exists, then the database is closed in both
            // branches.
            if (cursor != null) cursor.close();
            close();
            return false;
        } else {
            if (!cursor.isClosed()) cursor.close();
            close();
            return true;
        }
    }

    /**
     * 查询一级相册照片个数
     *
     * @param album
     * @return
     */
    public int findAlbumCountById(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // count(*) always produces exactly one row, so moveToFirst succeeds and a photo-less
            // album gives 0.
            cursor = database.rawQuery("select count(*) as counts from photo where album =? ", new String[]{album + ""});
            if (cursor != null) {
                cursor.moveToFirst();
                // The alias counts is what getColumnIndex looks up; renaming it in the SQL
                // requires the same change here.
                count = cursor.getInt(cursor.getColumnIndex("counts"));
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return count;
    }

    /**
     * 查询二级相册照片个数
     *
     * @param album
     * @return
     */
    public int findAlbumTwoCountById(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts over the same child-album set that findPhotoByAlbumTwo lists, so the two stay
            // consistent.
            cursor = database.rawQuery("select count(*) as counts from photo where album in (select createtime from albumthree where albumcreatetime=? )", new String[]{album + ""});
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("counts"));
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return count;
    }

    /**
     * 查询三级相册所有照片个数
     *
     * @param album
     * @return
     */
    public int findAlbumAllCountById(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts over the same union of second- and third-level keys that
            // findPhotoByAlbumThree lists, with the id bound twice.
            cursor = database.rawQuery("select count(*) as counts from photo where album in ( select createtime from albumthree where albumcreatetime in (select createtime from albumtwo where albumcreatetime=?)  union  select createtime from albumtwo where albumcreatetime=?  )"
                    , new String[]{album + "",album + ""});
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("counts"));
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return count;
    }

    /**
     * 查询同步照片
     *
     * @return
     */
    public List<Photo> SynfindAllPhotos() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // All type-0 rows in no particular order; a null cursor returns null and an error
            // gives an empty list.
            cursor = database.rawQuery("select * from photo  where type = 0 ", null);
            if (cursor == null) {
                close();
                return null;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 查询全部照片(包括所有类型)
     *
     * @return
     */
    public List<Photo> findAllPhotos() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // No filter at all, so rows of every type, in every album, are returned.
            cursor = database.rawQuery("select * from photo", null);
            if (cursor == null) {
                close();
                return null;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 查询全部照片
     *
     * @return
     */
    public List<Photo> findEncryptPhotos() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Runs the same unfiltered query as findAllPhotos, so both return identical lists.
            cursor = database.rawQuery("select * from photo", null);
            if (cursor == null) {
                close();
                return null;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 查找城市信息为空并且经纬度不为0的照片
     */

    public List<Photo> findPhotoCityIsNull() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // A city counts as missing when it is NULL or an empty string; only latitude is tested, so
        // a photo with latitude 0 and a nonzero longitude is not picked up.
        Cursor cursor = database.rawQuery("select * from photo where (city is null or city = '') and latitude != 0", null);
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 查询所有所在城市
     *
     * @return
     */
    public List<String> findCity() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<String> city = null;
        // Distinct non-empty city names in unspecified order; null is returned only for a null
        // cursor.
        Cursor cursor = database.rawQuery("select distinct city from photo where city is not null and city != ''", null);
        if (cursor != null) {
            city = new ArrayList<>();
            while (cursor.moveToNext()) {
                city.add(cursor.getString(cursor.getColumnIndex("city")));
            }
            if (!cursor.isClosed()) cursor.close();
            close();
        } else {
            close();
        }
        return city;
    }

    /**
     * 按照城市查找照片
     *
     * @param city
     * @return
     */
    public List<Photo> findAllByCity(String city) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Exact match on city text, restricted to albums with password = 0, newest addtime first.
        Cursor cursor = database.rawQuery("select * from photo where city = ? and album in (select id from album where password = 0 ) order by addtime desc", new String[]{city});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 按照城市查找照片（排除加密相册, 仅 type 为 0）
     *
     * @param city
     * @return
     */
    public List<Photo> findPhotoByCity(String city) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        List<Photo> photoList = new ArrayList<>();
        // Like findAllByCity with an added type = 0 filter.
        Cursor cursor = database.rawQuery("select * from photo where city = ? and type = 0 and album in (select id from album where password = 0 ) order by addtime desc", new String[]{city});
        if (cursor == null) {
            close();
            return null;
        }
        photoList.addAll(getPhotoList(cursor));
        if (!cursor.isClosed()) cursor.close();
        close();
        return photoList;
    }

    /**
     * 更新照片所属相册
     *
     * @param album
     * @param id
     * @param path
     */
    public void updatePhotoForAlbum(long album, int id, String path, int type) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Moves the photo by id; the path argument is used only for the sync entry.
        database.execSQL("update photo set album = ? where id = ?", new String[]{album + "", id + ""});
        if (type == 0) {
            // Queues an update (3) for type-0 photos; Ossphotobackup closes the database, so the
            // close() that follows finds the field null and does nothing.
            Ossphotobackup(path, 3);
        }
        close();
    }


    /*插入图片到数据库*/
    public void insertPhoto5(String path, String oldPath, long album, String addTime) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Utils.i("执行插入操作");
        // Writes only four columns, so every other column takes its table default; no sync entry
        // is queued for this insert.
        database.execSQL("insert into photo(path,oldpath,album,addtime) values(?,?,?,?)", new String[]
                {path, oldPath, album + "", addTime});
        close();
    }

    /*插入图片到数据库*/
    public void insertPhoto(String path, String pathname, String oldPath, long album, long addTime,
                            String time, long createtime, long modifytime, int height, int width, long size,
                            String day, int type, double latitude, double longitude, String thumbnail, int number) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // pathname is bound as given, as in the other overload, so a null pathname is stored as
        // NULL and such a row is matched by findCopyPhoto's pathname is null. Type 0
        // photos are also queued as adds (2).
        database.execSQL("insert into photo(path,pathname,oldpath,album,addtime,time,createtime,modifytime,height,width,size,day,type,latitude,longitude,thumbnail,number)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[]
                {path, pathname, oldPath, album + "", addTime + "", time, createtime + "", modifytime + "", height + "",
                        width + "", size + "", day, type + "", latitude + "", longitude + "", thumbnail, number + ""});
        // Queues an add (2); Ossphotobackup's case 2 inserts without checking for an existing
        // entry for this path.
        if (type == 0) {
            Ossphotobackup(path, 2);
        }
        close();
    }

    /*插入图片到数据库*/
    public void insertPhoto(String path, String pathname, String oldPath, long album, long addTime,
                            String time, long createtime, long modifytime, int height, int width, long size,
                            String day, int type, String thumbnail, int number) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Same as the 17-argument overload minus latitude and longitude, which take their table
        // defaults.
        database.execSQL("insert into photo(path,pathname,oldpath,album,addtime,time,createtime,modifytime,height,width,size,day,type,thumbnail,number)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[]
                {path, pathname, oldPath, album + "", addTime + "", time, createtime + "", modifytime + "", height + "",
                        width + "", size + "", day, type + "", thumbnail, number + ""});
        if (type == 0) {
            Ossphotobackup(path, 2);
        }
        close();
    }

    /*更新照片城市信息*/
    public void updatePhotoCity(String path, String province, String city, String district, String address) {
        Utils.i("更新城市信息");
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // The path argument is compared with the oldpath column, so callers must pass the original
        // path.
        database.execSQL("update photo set province = ? , city = ? , district = ? , address = ? where oldpath = ?",
                new String[]{province, city, district, address, path});
        close();
    }

    /*更新照片城市信息*/
    public void updatePhotoCity(int id, String province, String city, String district, String address) {
        Utils.i("更新城市信息");
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Same update keyed by id; neither city update records a sync entry.
        database.execSQL("update photo set province = ? , city = ? , district = ? , address = ? where id = ?",
                new String[]{province, city, district, address, id + ""});
        close();
    }

    /*更新照片THWS信息*/
    public void updatePhotoTHWS(int id, long createtime, int height, int width, long size) {
        Utils.i("执行更新操作");
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Rewrites createtime and the dimensions by id without queuing a sync entry.
        database.execSQL("update photo set createtime = ? , height = ? , width = ? , size = ? where id = ?",
                new String[]{createtime + "", height + "", width + "", size + "", id + ""});
        close();
    }

    /*更新照片Favorite*/
    public void updatePhotoFavorite(int id, int favorite) {
        Utils.i("执行更新操作");
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Favorite changes are stored only locally; no sync entry is queued.
        database.execSQL("update photo set favorite = ? where id = ?",
                new String[]{favorite + "", id + ""});
        close();
    }

    /*更新照片Remarks*/
    public void updatePhotoRemarks(int id, String path, String remarks) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Remarks are written by id, while the sync entry is keyed by path, so both must describe
        // the same photo.
        database.execSQL("update photo set remarks = ? where id = ?",
                new String[]{remarks, id + ""});
        // Ossphotobackup's case 3 ends with close(), which also closes the connection this method
        // opened.
        Ossphotobackup(path, 3);
    }

    /*删除照片*/
    public void deletePhotoByPath(String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Deletes every row with this path whatever its type, and always queues a delete;
        // Ossphotobackup then closes the database.
        database.execSQL("delete from photo where path = ?", new String[]{path});
        Log.e("msgs", "删除图片临时表");
        Ossphotobackup(path, 1);
    }

    /*删除照片*/
    public void deletePhotoByPath(String path, int type) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Same delete, but a sync entry is queued only for type-0 photos.
        database.execSQL("delete from photo where path = ?", new String[]{path});
        Log.e("msgs", "删除图片临时表");
        if (type == 0) {
            Ossphotobackup(path, 1);
        }
        close();
    }

    /*删除照片*/
    public void deletePhotoByAlbum(long album) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        try {
            // The first pass covers only type-0 rows: each has a delete queued and its file
            // removed from storage.
            cursor = database.rawQuery("select * from photo where album = ? and type = 0 ", new String[]{album + ""});
            if (cursor == null) {
                close();
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                // Each Ossphotobackup call closes the database and nulls the field while this
                // cursor is still being iterated.
                Ossphotobackup(path, 1);
                File file = new File(path);
                // File.delete's result is not checked, so a file that cannot be removed leaves no
                // trace beyond its deleted row.
                if (file.exists()) {
                    file.delete();
                }
            }
            // Ossphotobackup may have nulled the field inside the loop, so the handle is reopened
            // before the bulk delete.
            if (database == null) {
                database = openHelper.getWritableDatabase();
            }
            // Removes every row of the album, of any type, but only type-0 rows had files deleted
            // or sync entries queued.
            database.execSQL("delete from photo where album = ?", new String[]{album + ""});
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
    }

    /**
     * 根据照片地址查询照片是否存在
     *
     * @param path
     * @return
     */
    public boolean findPhotoIsExistByPath(String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        boolean exist = false;
        try {
            // The answer comes from getCount, so the moveToFirst result plays no part in it.
            cursor = database.rawQuery("select * from photo where path = ?", new String[]{path});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return exist;
    }

    /**
     * 根据照片地址查询照片是否存在
     *
     * @param path1
     * @param path2
     * @return
     */
    public boolean findPhotoIsExistByPath(String path1, String path2) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        boolean exist = false;
        try {
            // True if either path is present; a null argument binds as NULL, which never equals
            // any value.
            cursor = database.rawQuery("select path from photo where path = ?  or path=?", new String[]{path1, path2});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return exist;
    }

    /**
     * 根据旧照片地址或照片地址查询照片是否存在
     *
     * @param oldPath
     * @param path2
     * @return
     */
    public boolean findPhotoIsExistByOldPathAndPath(String oldPath,String path2) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        boolean exist = false;
        try {
            // Matches on oldpath or on path, so a photo found under either its original or its
            // current path counts.
            cursor = database.rawQuery("select path from photo where oldpath = ?  or path=?", new String[]{oldPath,path2});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return exist;
    }

    /**
     * 根据旧照片地址查询照片是否存在
     *
     * @param oldPath
     * @return
     */
    public boolean findPhotoIsExistByOldPath(String oldPath) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        boolean exist = false;
        try {
            // Same test as findPhoto, but written with the try/finally pattern and the result held
            // in a local flag.
            cursor = database.rawQuery("select * from photo where oldpath = ?", new String[]{oldPath});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return exist;
    }

    /**
     * 查询照片表中最大序列号
     *
     * @return
     */
    public int findMaxNumber() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        int max = 0;
        Cursor cursor = null;
        try {
            // max() returns one row even on an empty table, so getCount > 0 always holds and an
            // empty table yields a NULL max for getInt to read.
            cursor = database.rawQuery("select max(number) as number from photo", null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    max = cursor.getInt(cursor.getColumnIndex("number"));
                }
            }
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return max;
    }

    /**
     * 更新照片序列号
     *
     * @param number
     */
    public void updatePhotoNumber(int id, int number) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Rewrites only the ordering number, which the album queries sort by descending.
        database.execSQL("update photo set number = ? where id = ?", new String[]{number + "", id + ""});
        close();
    }

    /**
     * Overwrites every column except pathname for the row with photo.getId(); numeric fields are
     * bound as their decimal text and null String fields bind as NULL.
     */
    public void updatePhoto(Photo photo) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        database.execSQL("update photo set path=?,oldpath=?,album=?,addtime=?,time=?," +
                "createtime=?,modifytime=?,height=?,width=?,size=?,favorite=?,remarks=?,day=?,type=?,province=?,city=?,district=?,address=?,latitude=?,longitude=?,thumbnail=?,number=? where id=?",
                new String[]{photo.getPath(), photo.getOldPath(), photo.getAlbum() + "", photo.getAddTime() + "",
                        photo.getTime(), photo.getCreatetime() + "", photo.getModifytime() + "", photo.getHeight() + "",
                        photo.getWidth() + "", photo.getSize() + "", photo.getFavorite() + "", photo.getRemarks(), photo.getDay(),
                        photo.getType() + "", photo.getProvince(), photo.getCity(), photo.getDistrict(), photo.getAddress(),
                        photo.getLatitude() + "", photo.getLongitude() + "", photo.getThumbnail(), photo.getNumber() + "", photo.getId() + ""});
        close();
    }


    /**
     * Renames a photo's path column only; oldpath and the ossphotobackup entry are left unchanged,
     * and updateOSSCopyPhoto handles the latter.
     */
    public void updatePhoto(String newpath, String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Concatenating with "" turns a null argument into the text "null", which is then matched
        // or stored literally.
        database.execSQL("update photo set path=? where path=?",
                new String[]{newpath + "", path + ""});
        close();
    }

    /**
     * Returns rows whose pathname is NULL; an empty list is returned both for a null cursor and on
     * error.
     */
    public List<Photo> findCopyPhoto() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            cursor = database.rawQuery("select * from photo where pathname is null", null);
            if (cursor == null) {
                close();
                return photoList;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * Because pathname + "" is never null, an updated row stops matching findCopyPhoto's pathname
     * is null filter.
     */
    public void updateCopyPhoto(String newpath, String pathname, String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        database.execSQL("update photo set path=?,pathname=?  where path=?",
                new String[]{newpath + "", pathname + "", path + ""});
        close();
    }

    /**
     * Renames the path inside ossphotobackup so a queued sync entry follows a photo moved with
     * updatePhoto or updateCopyPhoto.
     */
    public void updateOSSCopyPhoto(String newpath, String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        database.execSQL("update ossphotobackup set path=? where path=?",
                new String[]{newpath + "", path + ""});
        close();
    }

    /*关闭数据库*/
    private void close() {
        // Once the field is null further calls do nothing, which lets methods call close() after
        // Ossphotobackup has already closed the connection.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /*封装照片*/
    private Photo getPhoto(Cursor cursor) {
        // Maps only the row the cursor currently points at, without moving or closing it.
        Photo photo = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")),
                cursor.getString(cursor.getColumnIndex("oldpath")), cursor.getLong(cursor.getColumnIndex("album")),
                cursor.getLong(cursor.getColumnIndex("addtime")), cursor.getString(cursor.getColumnIndex("time")),
                cursor.getLong(cursor.getColumnIndex("createtime")), cursor.getLong(cursor.getColumnIndex("modifytime")),
                cursor.getInt(cursor.getColumnIndex("height")), cursor.getInt(cursor.getColumnIndex("width")),
                cursor.getLong(cursor.getColumnIndex("size")), cursor.getInt(cursor.getColumnIndex("favorite")),
                cursor.getString(cursor.getColumnIndex("remarks")), cursor.getString(cursor.getColumnIndex("day")),
                cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("province")),
                cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("district")),
                cursor.getString(cursor.getColumnIndex("address")), cursor.getDouble(cursor.getColumnIndex("latitude")),
                cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("number")));
        return photo;
    }

    /*封装照片列表*/
    private List<Photo> getPhotoList(Cursor cursor) {
        List<Photo> list = new ArrayList<>();
        // A fresh cursor is positioned before its first row, so moveToNext visits every row; a
        // cursor that was already advanced would skip the rows before it.
        while (cursor.moveToNext()) {
            Photo photo = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")),
                    cursor.getString(cursor.getColumnIndex("oldpath")), cursor.getLong(cursor.getColumnIndex("album")),
                    cursor.getLong(cursor.getColumnIndex("addtime")), cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getLong(cursor.getColumnIndex("createtime")), cursor.getLong(cursor.getColumnIndex("modifytime")),
                    cursor.getInt(cursor.getColumnIndex("height")), cursor.getInt(cursor.getColumnIndex("width")),
                    cursor.getLong(cursor.getColumnIndex("size")), cursor.getInt(cursor.getColumnIndex("favorite")),
                    cursor.getString(cursor.getColumnIndex("remarks")), cursor.getString(cursor.getColumnIndex("day")),
                    cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("province")),
                    cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("district")),
                    cursor.getString(cursor.getColumnIndex("address")), cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("number")));
            list.add(photo);
        }
        // The cursor is closed here, so callers must not read from it after this returns.
        if (!cursor.isClosed()) cursor.close();
        return list;
    }

    /**
     * 没有城市的照片
     *
     * @return
     */
    public List<Photo> findNoNewphotocity() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        Photo photo = null;
        try {
            // Reads the newphotos table; unlike findPhotoCityIsNull it treats only NULL as a
            // missing city, not the empty string.
            cursor = database.rawQuery("select * from newphotos where city is null and latitude !=0", null);
            if (cursor == null) {
                close();
                return null;
            }
            while (cursor.moveToNext()) {
                // Uses the four-argument Photo constructor, filling only id, city, latitude and
                // longitude.
                photo = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("city")), cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")));
                photoList.add(photo);
            }
            // Returning inside try still runs the finally block, so the cursor and the database
            // are closed before the list reaches the caller.
            return photoList;
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /*更新照片城市信息*/
    public void updateNewPhotoCity(String cityname, int ID) {
        Utils.i("执行更新操作");
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Sets the city of one newphotos row by id; the photo table is not touched.
        database.execSQL("update newphotos set city = ?  where id = ?",
                new String[]{cityname, ID + ""});
        close();
    }

    /*删除照片*/
    public void deleteNewphotoByPath(String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Removes newphotos rows by path only; the matching photo row, file and sync entry are
        // left alone.
        database.execSQL("delete from newphotos where path = ?", new String[]{path});
        close();
    }


    /**
     * 增加数据
     *
     * @param newpath
     */
    public void insertNewPhoto(String newpath, int type, String datetimes, String cityname) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Fills four newphotos columns; other columns, such as latitude, take their defaults.
        database.execSQL("insert into newphotos(path,type,datetimes,city) values(?,?,?,?)",
                new String[]{newpath, type + "", datetimes, cityname});
        close();
    }

    /**
     * 查询所有照片拍摄日期(倒序)
     *
     * @return
     */
    public List<String> findDay() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<String> day = new ArrayList<>();
        try {
            // Distinct datetimes values from newphotos, largest first as SQLite compares the
            // stored values.
            cursor = database.rawQuery("select distinct datetimes from newphotos order by datetimes desc", null);
            if (cursor == null) {
                close();
                return null;
            }
            while (cursor.moveToNext()) {
                day.add(cursor.getString(cursor.getColumnIndex("datetimes")));
            }
            return day;
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return day;
    }

    /**
     * 根据日期查询所有照片
     *
     * @param day
     * @return
     */
    public List<Photo> findAllByDay(String day) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Exact match on datetimes; each row becomes a Photo holding only id, path, type and
            // datetimes.
            cursor = database.rawQuery("select * from newphotos where datetimes = ? ", new String[]{day});
            if (cursor == null) {
                close();
                return null;
            }
            while (cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")),
                        cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("datetimes")));
                photoList.add(photo);
            }
            return photoList;
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;

    }

    /**
     * 根据图片地址更新图片的大小和宽高
     *
     * @param size
     */
    public void updatePhotoSize(int size, int Width, int Height, String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Updates size and dimensions by path without queuing a sync entry; size is taken as an
        // int here, whereas insertPhoto accepts a long.
        database.execSQL("update photo set size=? ,width=?,height=? " + "where path = ?",
                new String[]{size + "", Width + "", Height + "", path + ""});
        close();
    }

    /**
     * 查询所有 type 为 0 的照片
     *
     * @return
     */
    public List<Photo> findAllOSSPhotos() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Same type = 0 selection as SynfindAllPhotos, also without ordering.
            cursor = database.rawQuery("select * from photo where " +
                    " type = 0", null);
            if (cursor == null) {
                close();
                return null;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /**
     * 查询不在备份表中的照片
     *
     * @return
     */
    public List<Photo> findAllOSSComparePhotos() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        Cursor cursor = null;
        List<Photo> photoList = new ArrayList<>();
        try {
            // Lists type-0 photos that have no entry of any kind in ossphotobackup; paths stored
            // through this class are built with + "", so none of them is NULL.
            cursor = database.rawQuery("select * from photo where type = 0 and path not in(select path from ossphotobackup)", null);
            if (cursor == null) {
                close();
                return null;
            }
            photoList.addAll(getPhotoList(cursor));
        } catch (Exception e) {
            Log.e("msgs", "sql异常" + e.getMessage());
        } finally {
            cursor.close();
            close();
        }
        return photoList;
    }

    /*OSS删除照片*/
    public void OSSdeletePhotoByPath(String path) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Deletes the row without queuing a sync entry, unlike both deletePhotoByPath overloads.
        database.execSQL("delete from photo where path = ?", new String[]{path});
        close();
    }

    /*1、删除 2新增 3更新*/
    private void Ossphotobackup(String path, int sync_type) {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        // Merges a new change into the single pending entry for a path; codes other than 1, 2 or 3
        // fall through without running a query or closing the database.
        switch (sync_type) {
            case 1:
                Cursor deleteCursor = database.rawQuery("select * from ossphotobackup " +
                        "where path=?", new String[]{path + ""});
                // With no pending entry for the path, the delete is recorded as a new row with
                // sync_type 1.
                if (deleteCursor == null || !deleteCursor.moveToFirst()) {
                    database.execSQL("insert into ossphotobackup(path,sync_type) " +
                            "values(?,?)", new String[]{path + "", sync_type + ""});
                } else {
                    // moveToFirst has already succeeded at this point, so this count check always
                    // passes.
                    if (deleteCursor.getCount() > 0) {
                        // A pending add (2) followed by a delete removes the entry altogether:
                        // insertPhoto queues (p, 2), and deletePhotoByPath(p) then leaves nothing
                        // queued for p.
                        if (deleteCursor.getInt(deleteCursor.
                                getColumnIndex("sync_type")) == 2) {
                            database.execSQL("delete from ossphotobackup where path=?",
                                    new String[]{path + ""});
                        } else {
                            // A pending update (3) or delete (1) becomes a delete, so only the
                            // last outcome is kept.
                            database.execSQL("update ossphotobackup set sync_type=1 " +
                                    " where path=?", new String[]{path + ""});
                        }
                    }
                }
                deleteCursor.close();
                close();
                break;
            case 2:
                // Inserts with no existence check, unlike the other two cases.
                database.execSQL("insert into ossphotobackup(path,sync_type) " +
                                "values(?,?)",
                        new String[]{path + "", sync_type + ""});
                close();
                break;
            case 3:
                Cursor backupCursor = database.rawQuery("select * from ossphotobackup " +
                        "where path=?", new String[]{path + ""});
                // An update is recorded only if nothing is pending; an existing add, update or
                // delete entry is kept unchanged, so a new photo that is edited is still queued as
                // an add.
                if (backupCursor == null || !backupCursor.moveToFirst()) {
                    database.execSQL("insert into ossphotobackup(path,sync_type) " +
                                    "values(?,?)",
                            new String[]{path + "", sync_type + ""});
                } else {
                    // The count is read but its value is not used.
                    backupCursor.getCount();
                }
                backupCursor.close();
                // Closing here also ends the caller's connection, which is why callers may find
                // the field already null afterwards.
                close();
                break;
        }
    }

}
