/*
 * Cuts the outermost braces out of a script and re-emits that JSON as a var source assignment.
 */
package galvitix.com.br.arvore.util;

import com.google.gson.JsonParser;

/**
 * Turns a downloaded json_files/structure.js into the script that defines the reader page's
 * "source".
 */
public class StructureParser {

    public String parse(String structure) {
        // Keeps everything from the first { to the last }: x={"a":1}; gives {"a":1}, which becomes
        // var source = {"a":1};. Text with no { makes indexOf return -1, and substring then
        // throws.
        String json = structure.substring(structure.indexOf('{'), structure.lastIndexOf('}') + 1);
        return "var source = " + new JsonParser().parse(json) + ";";
    }
}
