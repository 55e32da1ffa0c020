package com.pridatra.npc.mushroom.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContentProviderConstant
{
	public static final String AUTHORITY_1 = "com.pridatra.npc.mushroom.db.MyContentProvider";
	public static final String AUTHORITY_2 = "com.pridatra.npc.mushroom.db.SubjectTypeProvider";




	public static final class UserContentProvider_1 implements BaseColumns
	{
		public static final Uri CONTENT_URI_1 = Uri.parse("content://" + AUTHORITY_1);
		public static final Uri CONTENT_URI_2 = Uri.parse("content://" + AUTHORITY_2);
	}


}
