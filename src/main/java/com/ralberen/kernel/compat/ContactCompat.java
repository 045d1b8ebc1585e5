/*
 * Checks contacts permissions and adds or updates one contact by name through the Contacts content
 * provider. addContact first asks hasContacts for a contact whose display name matches. If one
 * exists and its phone differs, updateContactNumber rewrites the number in a single batch. If the
 * phone is the same, nothing is written. Otherwise a new raw contact is inserted, followed by a
 * name data row and a phone data row. The provider calls need the contacts permissions, but isRead
 * and isWrite are not consulted by these methods.
 */
package com.ralberen.kernel.compat;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactCompat {

    /**
     * True only while READ_CONTACTS is granted to CoreKit's context; isWrite checks WRITE_CONTACTS
     * the same way.
     */
    public static final boolean isRead(){
        return ContextCompat.checkSelfPermission(CoreKit.getContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean isWrite(){
        return ContextCompat.checkSelfPermission(CoreKit.getContext(),
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Finds the first contact whose display name equals name exactly. Returns a map whose keys
     * "id", "rawContactId" and "phone" each appear only when found. A name with no match, or a
     * null cursor, gives an empty map.
     */
    private static Map<String, String> hasContacts(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        Cursor phone = null;
        String phoneNumber = null;
        String[] contacts_Projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String selection = ContactsContract.Contacts.DISPLAY_NAME + "=?";
        cursor = resolver.query(uri, contacts_Projection, selection, new String[]{name}, null);
        if (cursor != null && cursor.getCount() > 0) {
            // 表示有此联系人
            cursor.moveToFirst();
            // 取得联系人ID
            int contactId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // The id is stored before any other lookup, so a match always yields a non-empty map
            // even when the contact has no phone.
            String person_id = cursor.getString(contactId);
            map.put("id", person_id);

            //查询联系人的rawContactId
            uri = ContactsContract.RawContacts.CONTENT_URI;
            selection = ContactsContract.Contacts._ID + "=?";
            Cursor rawContactCursor = resolver.query(uri, null, selection, new String[]{person_id}, null);
            if (rawContactCursor.moveToFirst()) {
                int rawId = rawContactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                String rawContactId = rawContactCursor.getString(rawId);
                map.put("rawContactId", rawContactId);
            }
            if (rawContactCursor != null && !rawContactCursor.isClosed()) {
                rawContactCursor.close();
            }

            // 在根据id查询填入该id的联系人电话号码
            phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + person_id, null, null);
            // Each phone row overwrites "phone" in the map, so for a contact with several numbers
            // only the last row returned is kept.
            while (phone.moveToNext()) {
                int _phone = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNumber = phone.getString(_phone);
                // Dashes and spaces are removed, so a stored "138-0000 1111" is reported as
                // "13800001111".
                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace(" ", "");
                map.put("phone", phoneNumber);
                L.i("ContactCompat", new String[]{"query->", name, " ", phoneNumber});
            }
        }
        // This cleanup runs after the match branch, so the contact cursor is closed even when no
        // contact matched and phone stayed null.
        if (phone != null && !phone.isClosed()) {
            phone.close();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return map;
    }

    /**
     * paramName is matched against display names, but a new contact stores it only as GIVEN_NAME.
     */
    public static void addContact(Context context, String paramName, String paramNumber) {
        L.i("ContactCompat", "+++");
        Map<String, String> result = hasContacts(context, paramName);
        L.i("ContactCompat", new String[]{"addContact->", paramName, " ", paramNumber});
        L.i("ContactCompat", new String[]{"Contact->Result=", result.toString()});
        // Any non-empty result means a name matched, because "id" is always put first on a match.
        if (result.size() > 0) {
            String contactPhone = result.get("phone");
            String contactId = result.get("id");
            // Stored numbers were stripped of dashes and spaces, but paramNumber is compared as
            // given. So "13800001111" against "13800001111" returns without writing, while
            // "138-0000-1111" counts as different and triggers an update. A match with no phone
            // gives null here and also updates.
            if (!TextUtils.equals(contactPhone, paramNumber)) {
                update(context, paramName, contactPhone, paramNumber, contactId);
                L.i("ContactCompat", "---");
                return;
            }
            L.i("ContactCompat", "---");
            return;
        }

        ContentValues values = new ContentValues();
        // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The empty insert makes the provider create a raw contact. parseId reads its row id from
        // the returned Uri, and both data rows below are linked to that id.
        long rawContactId = ContentUris.parseId(rawContactUri);
        L.i("ContactCompat", "add NewContact->", paramName, " ", paramNumber, ",rawContactId=", rawContactId);
        // The same ContentValues is reused for every insert, so clearing it keeps one row's
        // columns from leaking into the next.
        values.clear();
        // 往data表入姓名数据
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, paramName);// 联系人名字
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, paramNumber);// 联系人的电话号码
        // The number is stored with the work phone type.
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        L.i("ContactCompat", "---");
    }

    /**
     * 更新操作
     *
     * @param context
     */
    private static void update(Context context, String paramName, String contactPhone, String paramNumber, String contactId) {
        L.i("ContactCompat", new String[]{"update->+++ ", paramName, " , ", paramNumber, " , ", contactId});
        // Only the contact id and the new number are passed on; paramName and contactPhone serve
        // the log line above.
        updateContactNumber(context, contactId, paramNumber);
        L.i("ContactCompat", "update->---");
    }

    /**
     * Builds a one-operation batch that sets NUMBER on every phone-type data row of the contact. A
     * contact with several numbers ends up with all of them equal to paramNumber. Remote and apply
     * failures are only printed, so the caller cannot tell whether the write happened.
     */
    private static void updateContactNumber(final Context context, String contactId, String paramNumber) {
        ContentProviderOperation contentProviderOperation1;
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        contentProviderOperation1 = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, paramNumber).build();
        arrayList.add(contentProviderOperation1);
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, arrayList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
