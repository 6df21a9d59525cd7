/*
 * Rewrites the cell values of import rows flagged with "dynamic" = "true": each value is matched
 * against each handler's pattern and, on a full match, replaced by that handler's output. The flag
 * column is then dropped, and rows without the flag are left untouched.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.dynamics;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.handlers.DynamicDateHandler;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class DynamicValueHandlers {

    private static final String DYNAMIC_ROW_PROPERTY = "dynamic";

    private static final List<IDynamicValueHandler> ALL_HANDLERS = Lists.newArrayList(new DynamicDateHandler());

    public static void applyTo(AOTableImportData data) {
        for (Map<String, String> row : data.getRows()) {
            if (row.containsKey(DYNAMIC_ROW_PROPERTY) && "true".equals(row.get(DYNAMIC_ROW_PROPERTY))) {
                for (String key : row.keySet()) {
                    for (IDynamicValueHandler handler : ALL_HANDLERS) {
                        // Read inside the handler loop so that each later handler sees the value
                        // the earlier one wrote.
                        String rowValue = row.get(key);
                        Matcher matcher = handler.getMatchPattern().matcher(rowValue);
                        if (matcher.matches()) {
                            String replacementString = handler.getReplacement(matcher);

                            // matches() requires the whole value to match, so start() is 0 and
                            // end() is the length, and the result is just the replacement.
                            String newRowValue = String.format("%s%s%s", rowValue.substring(0, matcher.start()), replacementString, rowValue.substring(matcher.end()));

                            row.put(key, newRowValue);
                        }
                    }
                }

                // Removed only after the key loop, so keySet is not changed while it is being
                // iterated.
                row.remove(DYNAMIC_ROW_PROPERTY);
            }
        }
    }
}
