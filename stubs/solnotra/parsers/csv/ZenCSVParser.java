package solnotra.parsers.csv;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import solnotra.zpe.core.ZPEList;

/**
 * Stands in for the maker's CSV parser library (not served by any registry): splits CSV text into
 * rows of string cells with commons-csv.
 */
public class ZenCSVParser {
    /**
     * When true the rows and the list of rows are ZPEList, otherwise java.util lists.
     */
    public boolean useZPETypes = false;

    // Lenient, so that any text gives rows: an unclosed quote runs to the end and text after a
    // closing quote joins the cell.
    private static final CSVFormat FORMAT = CSVFormat.DEFAULT.builder().setLenientEof(true).setTrailingData(true).get();

    /**
     * Returns a list of rows, each a list of the row's cells as strings.
     */
    public Object CSV_String_To_Object(String s) {
        List<Object> out = useZPETypes ? new ZPEList() : new ArrayList<>();
        try {
            for (CSVRecord record : FORMAT.parse(new StringReader(s))) {
                List<Object> row = useZPETypes ? new ZPEList() : new ArrayList<>();
                row.addAll(record.toList());
                out.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
