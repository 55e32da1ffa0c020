/*
 * Exercises the app's two content providers through the application's ContentResolver: one test
 * runs the splash activity through its whole lifecycle and checks the rows it seeds, the other
 * inserts, queries, updates and deletes rows of its own. Every read goes through rows, which turns
 * the query cursor into a list of ContentValues. Subject rows are linked to a type row by storing
 * that type's _id in their "id" column, so subject queries filter on id=? with it. The last
 * assertion expects the type table to be empty after one delete, so that test depends on starting
 * with no seeded types.
 */
package com.pridatra.npc.mushroom;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.ui.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.pridatra.npc.mushroom.db.ContentProviderConstant.UserContentProvider_1.CONTENT_URI_1;
import static com.pridatra.npc.mushroom.db.ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The content providers: MyContentProvider (subjects) and SubjectTypeProvider (types), seeded by the splash and used through the resolver. */
public class ProviderTest extends AppTest {

    /**
     * Sorting on _id makes list positions follow insertion order, which every index-based
     * assertion relies on; a null where with no args returns all rows.
     */
    private static List<ContentValues> rows(Uri uri, String where, String... args) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        return SqlHelper.getinitstanc(RuntimeEnvironment.getApplication()).PriseCusorr1(r.query(uri, null, where, args, "_id"));
    }

    /** The splash's seed: each subject row points at its type row and numbers its picture. */
    @Test
    public void splashSeedsSubjectsUnderTheirTypes() {
        // The full lifecycle lets the splash finish seeding before any table is read; in _id
        // order, positions 0 and 1 are the first two seeded types.
        Robolectric.buildActivity(WelComeActivity.class).setup().pause().stop().destroy();
        List<ContentValues> types = rows(CONTENT_URI_2, null);
        assertEquals("蘑菇头", types.get(0).getAsString("Name"));
        assertEquals("装饰", types.get(1).getAsString("Name"));
        // The first type owns 156 subjects, and the last one has image_id "156", so the picture
        // number is the position plus one, from 1 to 156.
        List<ContentValues> first = rows(CONTENT_URI_1, "id=?", types.get(0).getAsString("_id"));
        assertEquals(156, first.size());
        assertEquals("http://images.example/mgt/zt_mgt_1.png", first.get(0).getAsString("image"));
        assertEquals("156", first.get(155).getAsString("image_id"));
        assertEquals("蘑菇头", first.get(155).getAsString("c_Name"));
        List<ContentValues> second = rows(CONTENT_URI_1, "id=?", types.get(1).getAsString("_id"));
        assertEquals(69, second.size());
        assertEquals("http://images.example/zs/photo_plus_ones_69.png", second.get(68).getAsString("image"));
    }

    @Test
    public void providersInsertQueryUpdateDelete() {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues type = new ContentValues();
        type.put("id", 0);
        type.put("type", 2);
        type.put("Name", "动物");
        type.put("image_url", "http://images.example/dw/");
        type.put("stard_id", 1);
        type.put("end_id", 3);
        // parseId takes the number at the end of the returned URI, which is the new type's _id;
        // the subjects below store it as their link.
        long typeId = ContentUris.parseId(r.insert(CONTENT_URI_2, type));
        List<ContentValues> types = rows(CONTENT_URI_2, "Name=?", "动物");
        assertEquals(1, types.size());
        assertEquals(typeId, (long) types.get(0).getAsLong("_id"));
        assertEquals("http://images.example/dw/", types.get(0).getAsString("image_url"));

        for (int i = 1; i < 3; i++) {
            ContentValues subject = new ContentValues();
            subject.put("id", typeId);
            subject.put("image_id", i);
            subject.put("image", "http://images.example/dw/" + i + ".png");
            subject.put("tags", "主题");
            // A subject insert returns CONTENT_URI_1 itself with no id appended, so subject rows
            // can be found afterwards only by querying.
            assertEquals(CONTENT_URI_1, r.insert(CONTENT_URI_1, subject));
        }
        ContentValues tag = new ContentValues();
        tag.put("tags", "收藏");
        // Matching on both the link and image_id 2 changes exactly one row, so after sorting on
        // _id the first subject keeps "主题" and the second reads "收藏".
        assertEquals(1, r.update(CONTENT_URI_1, tag, "id=? and image_id=?", new String[]{"" + typeId, "2"}));
        List<ContentValues> subjects = rows(CONTENT_URI_1, "id=?", "" + typeId);
        assertEquals(2, subjects.size());
        assertEquals("主题", subjects.get(0).getAsString("tags"));
        assertEquals("收藏", subjects.get(1).getAsString("tags"));

        ContentValues name = new ContentValues();
        name.put("Name", "宠物");
        assertEquals(1, r.update(CONTENT_URI_2, name, "_id=?", new String[]{"" + typeId}));
        assertEquals("宠物", rows(CONTENT_URI_2, "_id=?", "" + typeId).get(0).getAsString("Name"));

        // One delete on the link removes both subjects; the type row is then removed separately by
        // its own _id.
        assertEquals(2, r.delete(CONTENT_URI_1, "id=?", new String[]{"" + typeId}));
        assertTrue(rows(CONTENT_URI_1, "id=?", "" + typeId).isEmpty());
        assertEquals(1, r.delete(CONTENT_URI_2, "_id=?", new String[]{"" + typeId}));
        assertTrue(rows(CONTENT_URI_2, null).isEmpty());
    }
}
