/*
 * Fills text templates with values. A [NAME] marker is replaced by its value, a {NAME}...{/NAME}
 * block is unwrapped when NAME has a value, and removeEmptyTokens deletes the blocks still left.
 * The extended variant reads its values from a JSON object and uses a GB: prefix.
 */
package com.obvizo.v2.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenSystem {

    /**
     * Returns baseString unchanged when the JSON is null, empty or unparseable. Non-text values
     * are written as JSON with quotes stripped, so 5 gives 5, while a JSON null gives null and is
     * skipped, leaving that token's markers in place. Value markers match only the upper-case
     * token.
     */
    public static String replaceExtendedAttributes(String baseString, String jsonCatString) {
        if (jsonCatString != null && !jsonCatString.equals("")) {
            JsonNode rootNode;
            ObjectMapper mapper = new ObjectMapper(new JsonFactory());
            try {
                rootNode = mapper.readTree(jsonCatString);
            } catch (IOException e) {
                return baseString;
            }
            Iterator<Map.Entry<String, JsonNode>> iterator = rootNode.fields();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> currNodeEntry = iterator.next();
                String token = currNodeEntry.getKey();
                String tokenValue = currNodeEntry.getValue().isTextual() ? currNodeEntry.getValue().asText() : currNodeEntry.getValue().toString().replace("\"", "");
                if (tokenValue.equals("null") ) continue;

                // Conditional tokens
                Pattern p = Pattern.compile("\\{GB:" + token + "\\}(.*?)\\{/GB:" + token + "\\}", Pattern.CASE_INSENSITIVE);
                // Block markers match in any case. Because a dot does not match line breaks, a
                // block that spans lines is not unwrapped.
                Matcher m = p.matcher(baseString);
                while (m.find()) {
                    baseString = baseString.replace(m.group(0), m.group(1));
                }

                // Print value tokens
                baseString = baseString.replaceAll("\\[GB:" + token.toUpperCase() + "\\]", Matcher.quoteReplacement(tokenValue));
            }
        }
        return baseString;
    }

    /**
     * A null or empty map returns the string as it is. A null, empty or "null" value deletes only
     * [token] and leaves any {token} block in place. Otherwise, "{name}Hi [name]{/name}" with
     * name=Bob becomes "Hi Bob".
     */
    public static String replaceAttributes(String string, Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            for (String token : map.keySet()) {
                String tokenValue = map.get(token);
                if (tokenValue == null || tokenValue.equals("") || tokenValue.equals("null")) {
                    string = string.replaceAll("\\[" + token + "\\]", "");
                } else {
                    Pattern p = Pattern.compile("\\{" + token + "\\}(.*?)\\{/" + token + "\\}", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(string);
                    while (m.find()) {
                        string = string.replace(m.group(0), m.group(1));
                    }
                    string = string.replaceAll("\\[" + token + "\\]", Matcher.quoteReplacement(tokenValue));
                }
            }
        }

        return string;
    }

    /**
     * Each opening marker whose name does not start with / deletes every block of that name
     * together with its content, so "A{t}B{/t}C" becomes "AC".
     */
    public static String removeEmptyTokens(String string) {
        Pattern p = Pattern.compile("\\{([^/].*?)\\}");
        Matcher m = p.matcher(string);
        while (m.find()) {
            String token = m.group(1);
            string = string.replaceAll("\\{" + token + "\\}.*?\\{/" + token + "\\}", "");
        }

        return string;
    }
}
