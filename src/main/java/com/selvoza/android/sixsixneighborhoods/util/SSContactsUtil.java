/*
 * Reads phone numbers from the Android contacts provider into SSContact objects sorted by pinyin,
 * and turns that sorted list into a sectioned list with a header entry before each run of equal
 * initials. getPhoneContacts cleans each number, skips rows without one, builds pinyin from the
 * sort key and picks the initial. getLetterContacts expects input already sorted that way, because
 * it starts a new header whenever the initial changes from the previous entry. The provider
 * returns one row per phone number, so a contact with two numbers yields two entries.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.torsano.lib.core.utils.ExIs;
import com.easemob.util.HanziToPinyin;
import com.selvoza.android.sixsixneighborhoods.entry.SSContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SSContactsUtil {
    private static SSContactsUtil INSTANCE;
    /**
     * Column order here must match the index constants below, which read cursor columns by
     * position.
     */
    private final static String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.SORT_KEY_PRIMARY};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_CONTACT_ID_INDEX = 2;
    private static final int PHONES_CONTACT_SORT_KEY = 3;

    public static SSContactsUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSContactsUtil();
        }
        return INSTANCE;
    }

    /**
     * Strips only spaces and hyphens, e.g. "12 34-56" becomes "123456"; other characters such as +
     * stay. Input that ExIs treats as empty returns null.
     */
    public static String getCleanPhoneNum(String phoneNum) {
        String phone = null;
        if (!ExIs.getInstance().isEmpty(phoneNum)) {
            phone = phoneNum.replace(" ", "").replace("-", "");
        }
        return phone;
    }

    public static ArrayList<SSContact> getPhoneContacts(Context mContext) {
        ArrayList<SSContact> contact = new ArrayList<SSContact>();
        ContentResolver resolver = mContext.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                phoneNumber = getCleanPhoneNum(phoneNumber);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                SSContact c = new SSContact();

                c.name = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                c.phone = phoneNumber;
                c.contactId = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                String sortKey = phoneCursor.getString(PHONES_CONTACT_SORT_KEY);
                // Each token's target is lowercased and appended to c.pinyin, which then drives
                // both the initial and the sort.
                ArrayList<HanziToPinyin.Token> list = HanziToPinyin.getInstance().get(sortKey);
                for (HanziToPinyin.Token token : list) {
                    c.pinyin += token.target.toLowerCase();
                }

                // "#" is the group for pinyin that is empty or does not start with a lowercase
                // letter, for example a digit.
                c.initial = "#";

                // Group under the first pinyin letter when it is a-z
                if (!c.pinyin.isEmpty()) {
                    int ch = c.pinyin.charAt(0);
                    if (ch >= 97 && ch <= 122) {
                        c.initial = c.pinyin.substring(0, 1).toUpperCase();
                    }
                }
                contact.add(c);
            }

            phoneCursor.close();

        }

        if (!contact.isEmpty()) {
            // Plain String.compareTo on the lowercase pinyin; an exception leaves the pair equal.
            // Pinyin that starts with a digit sorts before letters, so those "#" contacts come
            // first.
            Collections.sort(contact, new Comparator<SSContact>() {
                @Override
                public int compare(SSContact arg0, SSContact arg1) {
                    int rc = 0;
                    try {
                        String pny0 = arg0.pinyin;
                        String pny1 = arg1.pinyin;
                        rc = pny0.compareTo(pny1);
                    } catch (Exception e) {
                    }

                    return rc;
                }

            });
        }

        return contact;
    }

    /**
     * A supplied letterContacts list is cleared and reused; otherwise a new one is made. A contact
     * list that ExIs treats as empty returns it empty.
     */
    public static ArrayList<SSContact> getLetterContacts(ArrayList<SSContact> letterContacts, ArrayList<SSContact> contact) {
        if (letterContacts == null) {
            letterContacts = new ArrayList<SSContact>();
        } else {
            letterContacts.clear();
        }

        if (!ExIs.getInstance().isEmpty(contact)) {
            SSContact firstLetter = new SSContact();
            firstLetter.group = true;
            firstLetter.initial = contact.get(0).initial;
            letterContacts.add(firstLetter);
            // Example: initials A, A, B give header A, contact, contact, header B, contact.
            // Unsorted input A, B, A would give two A headers.
            for (SSContact c : contact) {
                if (!c.initial.equals(firstLetter.initial)) {
                    firstLetter = new SSContact();
                    firstLetter.group = true;
                    firstLetter.initial = c.initial;
                    letterContacts.add(firstLetter);
                }
                letterContacts.add(c);
            }
        }

        return letterContacts;
    }
}
