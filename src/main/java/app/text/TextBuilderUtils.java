package app.text;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

/**
 * Util class for building text.
 */
public class TextBuilderUtils {

	/**
	 * Constructs string in the following form: string + int
	 */
	public static String concatInt(String string, int i) {
		return string + i;
	}

	/**
	 * Constructs string in the following form: string + object + string
	 */
	public static String concatFragment(String string1, Fragment object, String string2) {
		return string1 + object + string2;
	}

	/**
	 * Constructs string in the following form: string1 + string2
	 */
	public static String concatStrings(String string1, String string2) {
		return string1 + string2;
	}

	/**
	 * Constructs string in the following form: string1 + string2 + string3
	 */
	public static String concatThreeStrings(String string1, String string2, String string3) {
		return string1 + string2 + string3;
	}

	/**
	 * Appends both strings to {@link StringBuilder}.
	 */
	public static String appendStrings(StringBuilder builder, String string1, String string2) {
		// The builder is changed in place and the whole accumulated content is returned, not only
		// the two new strings.
		builder.append(string1);
		builder.append(string2);
		return builder.toString();
	}

	/**
	 * Appends position description of xml pull parser.
	 */
	public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String content) {
		// The parser position goes before the content, so a message reads as location followed by
		// detail.
		builder.append(parser.getPositionDescription());
		builder.append(content);
		return builder.toString();
	}

	/**
	 * Creates new {@link StringBuilder} and appends the first string.
	 */
	public static StringBuilder newBuilderWith(String string) {
		return new StringBuilder().append(string);
	}

	/**
	 * Computes (first - second) * factor + last.
	 */
	public static float scaleAndOffset(float first, float second, float factor, float last) {
		// With 10, 4, 0.5 and 2 this gives (10 - 4) * 0.5 + 2 = 5.
		return (first - second) * factor + last;
	}
}
