// Stand-in for com.easemob.util.HanziToPinyin (Easemob SDK helpers, not served by any registry).
// Splits a text into tokens: runs of Latin characters (LATIN), one token per Chinese character
// with its pinyin in capitals and without tone from pinyin4j (PINYIN), other characters (UNKNOWN).
// Spaces separate tokens.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** the characters of the input */
        public String source;
        /** the pinyin (PINYIN) or the source itself */
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /**
     * The tokens of input; empty for a null or empty input.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (ch == ' ') {
                flush(tokens, run, runType);
                continue;
            }
            String pinyin = ch < 256 ? null : pinyin(ch);
            if (pinyin != null) {
                flush(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(ch), pinyin));
                continue;
            }
            int type = ch < 256 ? Token.LATIN : Token.UNKNOWN;
            if (run.length() > 0 && type != runType) {
                flush(tokens, run, runType);
            }
            runType = type;
            run.append(ch);
        }
        flush(tokens, run, runType);
        return tokens;
    }

    private String pinyin(char ch) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(ch, mFormat);
            return all != null && all.length > 0 ? all[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void flush(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(type, text, text));
            run.setLength(0);
        }
    }
}
