/*
 * Cuts a string into consecutive pieces of at most a given length, in order. The scale and enabled
 * fields and toFloat are separate helpers and play no part in splitting.
 */
package text.split;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {

    public static float scale = 0.61f;

    public static boolean enabled = false;

    public static List<String> split(String text, int length){
        // Ceiling division: for a 10-character text and length 3, divCount is 3 with remainder 1,
        // giving 4 pieces "abc", "def", "ghi", "j". Empty text yields an empty list, and a length
        // of 0 throws ArithmeticException.
        int divCount = text.length()  / length;
        int modCount = text.length()   % length;
        if(modCount != 0){
            divCount++;
        }
        return splitRange(text, length, divCount);
    }

    private static List<String> splitRange(String text, int length, int divCount){
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < divCount; i++) {
            // The last piece is shorter when the length does not divide the text evenly.
            String substring = substringSafe(text, i * length, (i + 1) * length);
            result.add(substring);
        }
        return result;
    }

    /**
     * A null argument throws NullPointerException at the floatValue call.
     */
    public static float toFloat(Double scale2) {
        return scale2.floatValue();
    }

    private static String substringSafe(String text, int start, int end){
        // Only a start past the end returns null; a start equal to the length gives "".
        if(start > text.length()){
            return null;
        }
        if(end > text.length()){
            return text.substring(start);
        }
        return text.substring(start, end);
    }

}
