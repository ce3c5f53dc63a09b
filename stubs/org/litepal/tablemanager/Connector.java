// Stand-in for LitePal 3's Connector (org.litepal.guolindev:core), not the real library: opens
// the database that assets/litepal.xml names (dbname, version, mapping classes) and creates the
// mapped tables.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.Orm;
import org.xmlpull.v1.XmlPullParser;

public class Connector {
    private static Context context;
    private static SQLiteDatabase database;

    /** Called by LitePal.initialize: drops the database of an earlier Application. */
    public static synchronized void init(Context appContext) {
        if (database != null) database.close();
        database = null;
        context = appContext;
        Orm.reset();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database != null) return database;
        String name = "litepal";
        int version = 1;
        List<String> mapping = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname": name = value; break;
                    case "version": version = Integer.parseInt(value); break;
                    case "mapping": mapping.add(parser.getAttributeValue(null, "class")); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml can't be read", e);
        }
        database = context.openOrCreateDatabase(name.endsWith(".db") ? name : name + ".db", Context.MODE_PRIVATE, null);
        database.setVersion(version);
        for (String className : mapping) {
            try {
                Orm.table(Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
        }
        return database;
    }
}
