package solnotra.zpe.core;
import solnotra.parsers.csv.ZenCSVParser;
import solnotra.parsers.json.ZenJSONParser;
import solnotra.parsers.xml.ZenXMLParser;
import solnotra.zpe.HelperFunctions;
import solnotra.zpe.addins.LibSQL;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Built-in script functions, each an inner class implementing InternalZenithFunction. MainMethod
 * does the work; the other methods supply the manual text, permission level, return type code,
 * minimum argument count, mode and category used by the interpreter.
 */
public class BuiltInMethods {

    /**
     * Engine shared by every command for error reporting, printing and the open-window count. The
     * inner classes reach it through the enclosing instance.
     */
    ZenithEngine z;

    /**
     * screen_grab: returns an image of the screen, or "false" when it cannot be captured.
     */
    class screen_grab_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            // Toolkit.getScreenSize gives the default screen's size, so the capture covers that
            // area from the origin. In a headless environment this throws HeadlessException, which
            // the catch below does not handle.
            Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            Robot robot = null;
            try {
                robot = new Robot();
                BufferedImage capture = robot.createScreenCapture(screenRect);
                return capture;
            } catch (AWTException ex) {
                // When Robot cannot be created or used, the string "false" is returned, not a
                // boolean.
                return "false";
            }
        }

        @Override
        public String ManualHeader() {
            return "screen_grab ()";
        }

        @Override
        public String ManualEntry() {
            return "Captures the screen of the computer at the point when the command is issued and returns it.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 2;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    /**
     * compare_dates: compares two Date arguments and returns the result as a string.
     */
    class compareDatesCommand implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            if (parameters[0] instanceof Date && parameters[1] instanceof Date) {
                Date date1 = (Date) parameters[0];
                Date date2 = (Date) parameters[1];

                if (date1.after(date2)) {
                    return "1";
                } else if (date1.before(date2)) {
                    return "-1";
                } else if (date1.equals(date2)) {
                    // Results are the strings "1", "-1" and "0", not numbers.
                    return "0";
                }
            } else {
                z.interpreter_throw_error("Both parameter 1 and parameter 2 must be of type Date.");
            }
            return "false";
        }

        @Override
        public String ManualHeader() {
            return "compare_dates (Date date1, Date date2)";
        }

        @Override
        public String ManualEntry() {
            return "Determines if a date is after, before or the same as another date. If it is the same it returns 0. If date1 is after date2 it returns 1. If date1 is before date2 it returns -1. Otherwise (e.g. one of the parameters is not of the correct type) it returns false.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 5;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Date & time";
        }
    }

    /**
     * difference_between_dates: date1 minus date2 as an int, in days unless seconds, minutes or
     * hours is named.
     */
    class difference_between_dates_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (parameters[0] instanceof Date && parameters[1] instanceof Date) {
                String type = "";
                Date d1 = (Date) parameters[0];
                Date d2 = (Date) parameters[1];

                if (parameters.length > 2) {
                    type = parameters[2].toString();
                }

                if (type.equals("seconds")) {
                    // The millisecond difference is d1 minus d2, so d1 earlier than d2 gives a
                    // negative result. Integer division truncates toward zero before the int cast.
                    return (int) ((d1.getTime() - d2.getTime()) / 1000);
                } else if (type.equals("minutes")) {
                    return (int) ((d1.getTime() - d2.getTime()) / 60000);
                } else if (type.equals("hours")) {
                    return (int) ((d1.getTime() - d2.getTime()) / 3600000);
                } else {
                    // Any format other than seconds, minutes or hours, including none, gives whole
                    // days. 36 hours gives 1, and minus 36 hours gives -1.
                    return (int) ((d1.getTime() - d2.getTime()) / 86400000);
                }
            } else {
                z.interpreter_throw_error("Both parameter 1 and parameter 2 must be of type Date.");
            }
            return 0;
        }

        @Override
        public String ManualHeader() {
            return "difference_between_dates (Date date1, Date date2[, string format])";
        }

        @Override
        public String ManualEntry() {
            return "Calculates the difference between two dates. The value returned will be in days unless the result parameter is specified.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 5;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Date & time";
        }
    }

    /**
     * get_time: the current time as a Date, or as text when one format argument is given.
     */
    class get_time_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            Date date = new Date();
            // Formatting happens only with exactly one argument; with none or with more, the Date
            // object itself is returned.
            if (parameters.length == 1) {
                String format = parameters[0].toString();

                // The readable tokens are rewritten into SimpleDateFormat pattern letters.
                // "FULL_DAY SHORT_DAY" becomes "EEE dd", which prints like "Tue 02".
                format = format.replace("FULL_YEAR", "yyyy");
                format = format.replace("SHORT_YEAR", "yy");
                format = format.replace("FULL_MONTH", "MMM");
                format = format.replace("SHORT_MONTH", "MM");
                format = format.replace("FULL_DAY", "EEE");
                format = format.replace("SHORT_DAY", "dd");
                format = format.replace("SHORT_HOUR", "H");
                format = format.replace("FULL_HOUR", "h");
                format = format.replace("MINUTES", "mm");
                // MILLISECONDS must be replaced before SECONDS, which it contains
                format = format.replace("MILLISECONDS", "SSS");
                format = format.replace("SECONDS", "ss");
                format = format.replace("AM_OR_PM", "a");
                format = format.replace("DAY_IN_YEAR", "D");
                format = format.replace("WEEK_IN_YEAR", "w");
                format = format.replace("WEEK_IN_MONTH", "W");

                try {
                    // Any other letters left in the format are read as pattern letters. An unknown
                    // letter makes SimpleDateFormat throw IllegalArgumentException, which lands in
                    // the catch.
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    return dateFormat.format(date).toString();
                } catch (Exception e) {
                    z.PrintError("get_time: Invalid date format");
                    // On a bad format the raw Date is returned instead of a string, so callers can
                    // receive either type.
                    return date;
                }
            }

            return date;
        }

        @Override
        public String ManualHeader() {
            return "get_time ([string time_format])";
        }

        @Override
        public String ManualEntry() {
            return "Gets the current system time and returns it in the format Tue Aug 02 22:00:00 BST 2016. This function replaces the constant value #time which was removed in version 1.3.7. Version 1.4.3.40 renames the function from and adds the optional time_format parameter which allows a date to be formatted.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 10;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Date & time";
        }
    }

    /**
     * parse_csv: parses CSV text into a list of row lists, optionally passing each cell through a
     * script function.
     */
    class parse_csv_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            ZPEFunction f = null;
            if (parameters.length == 2) {
                if (!HelperFunctions.isFunction(parameters[1])) {
                    z.interpreter_throw_error("Parameter 2 must be of type Function.");
                }
                f = (ZPEFunction) parameters[1];
                // A callback with no parameters only prints a message here; execution continues.
                if (f.parameterNames.size() == 0) {
                    z.Print("Too few parameters for this function.");
                }
            }
            ZenCSVParser csvparser = new ZenCSVParser();
            // useZPETypes is set before parsing so the result can be cast to ZPEList below.
            csvparser.useZPETypes = true;

            ZPEList out = (ZPEList) csvparser.CSV_String_To_Object(s);
            if (f == null) {
                return out;
            } else {
                int rowindex = 0;
                ZPEList output = new ZPEList();
                for (Object rw : out.items) {
                    if (rw instanceof ZPEList) {
                        ZPEList row = (ZPEList) rw;
                        int columnindex = 0;
                        ZPEList row_out = new ZPEList();
                        for (Object column : row) {
                            if (parameters.length == 2) {

                                String id = f.parameterNames.get(0);
                                // The callback's first parameter gets the cell, its second (if
                                // declared) the row index and its third (if declared) the column
                                // index. For the second cell of the second row, that is the cell,
                                // 1 and 1.
                                f.parameterMap.put(id, column);
                                if (f.parameterNames.size() >= 2) {
                                    f.parameterMap.put(f.parameterNames.get(1), rowindex);
                                }
                                if (f.parameterNames.size() >= 3) {
                                    f.parameterMap.put(f.parameterNames.get(2), columnindex);
                                }
                                // Whatever the callback returns is stored as its toString() text,
                                // so numbers come back as strings.
                                column = f.run().toString();
                                // Only the cell binding is removed after each call; the row and
                                // column bindings stay in parameterMap until the next cell
                                // overwrites them.
                                f.parameterMap.remove(id);
                            }
                            row_out.add(column);
                            columnindex++;
                        }
                        rw = row_out;
                    }
                    // Items that are not lists are copied through unchanged but still advance
                    // rowindex, so row numbers match positions in the parsed list.
                    output.add(rw);
                    rowindex++;
                }
                return out = output;
            }
        }

        @Override
        public String ManualHeader() {
            return "parse_csv (string data[, function f])";
        }

        @Override
        public String ManualEntry() {
            return "Reads a string which consists of comma separated values and splits them on new lines and commas into a list of lists of values. The optional f parameter specifies some function that receives the value of each column to the function and obtains it's return value. This makes it easy to work on CSV files. The function must have at least one parameter.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 13;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Data";
        }
    }

    class parse_json_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String json = parameters[0].toString();
            ZenJSONParser parser = new ZenJSONParser();
            Object o = parser.ParseJSONString(json);
            // A Map result is returned as an associative array and a List as a list; any other
            // JSON value makes this return null.
            if (o instanceof Map) {
                // This local z shadows the engine field z for the rest of the block.
                ZPEAssociativeArray z = (ZPEAssociativeArray) o;
                return z;
            } else if (o instanceof List) {
                ZPEList z = (ZPEList) o;
                return z;
            }
            return null;
        }

        @Override
        public String ManualHeader() {
            return "parse_json (string data)";
        }

        @Override
        public String ManualEntry() {
            return "Reads some JSON content and translates it to an associative array or list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 83;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Data";
        }
    }

    class parse_xml_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String xml = parameters[0].toString();
            ZenXMLParser parser = new ZenXMLParser();
            // This local z shadows the engine field z for the rest of the method.
            ZPEAssociativeArray z = (ZPEAssociativeArray) parser.ParseXMLString(xml);
            return z;
        }

        @Override
        public String ManualHeader() {
            return "parse_xml (string data)";
        }

        @Override
        public String ManualEntry() {
            return "Reads some XML content and translates it to an associative array.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 83;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Data";
        }
    }

    class object_to_json_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            Object json = parameters[0];
            ZenJSONParser parser = new ZenJSONParser();
            String out = parser.ParseJSONObject(json);
            return out;
        }

        @Override
        public String ManualHeader() {
            return "object_to_json (mixed data)";
        }

        @Override
        public String ManualEntry() {
            return "Translates an associative array or list object into a JSON string.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Data";
        }
    }

    /**
     * generate_alphabet: returns a pair of lists, upper-case then lower-case, over the same letter
     * range.
     */
    class generate_alphabet_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            ZPEList listA = new ZPEList();
            char first = 'A';
            char last = 'Z';
            int start = (int) first;
            int end = (int) last;
            if (parameters.length > 0) {
                // Only the first character is used, after upper-casing, so "cat" starts at 'C'. An
                // empty string has no first character and charAt(0) throws
                // StringIndexOutOfBoundsException.
                start = (int) parameters[0].toString().toUpperCase().charAt(0);
            }
            if (parameters.length > 1) {
                end = (int) parameters[1].toString().toUpperCase().charAt(0);
            }
            // The start + 26 bound caps each list at 26 entries. For start 'A' and end '~', the
            // list stops at 'Z' instead of running on to '~'. A start after the end gives an empty
            // list.
            for (int i = start; i < end + 1 && i < start + 26; i++) {
                listA.add((char) i);
            }

            if (parameters.length > 0) {
                // The lower-case list is built from the same arguments, lower-cased. ('c', 'f')
                // gives [C, D, E, F] and [c, d, e, f].
                start = (int) parameters[0].toString().toLowerCase().charAt(0);
            } else {
                // With no arguments, end still holds 'Z' from the upper-case pass, so it must be
                // reset along with start.
                start = (int) (int) 'a';
                end = (int) (int) 'z';
            }

            if (parameters.length > 1) {
                end = (int) parameters[1].toString().toLowerCase().charAt(0);
            }

            ZPEList listB = new ZPEList();
            for (int i = start; i < end + 1 && i < start + 26; i++) {
                listB.add((char) i);
            }

            ZPEList out = new ZPEList();
            out.add(listA);
            out.add(listB);

            return out;
        }

        @Override
        public String ManualHeader() {
            return "generate_alphabet ([char start][, char end])";
        }

        @Override
        public String ManualEntry() {
            return "Generates a list of lists containing an alphabet from A-Z and then a second list of a-z.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 13;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Specialised";
        }
    }

    class send_zpe_server_request_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // The port argument is converted from its text form, so both numbers and numeric
            // strings are accepted.
            ZPEClient client = new ZPEClient(parameters[0].toString(), HelperFunctions.StringToInteger(parameters[1].toString()), z);
            return client.SendRequest(parameters[2].toString());
        }

        @Override
        public String ManualHeader() {
            return "send_zpe_server_request (string host, integer port, string request)";
        }

        @Override
        public String ManualEntry() {
            return "Sends a request to a remote ZPE Server.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 1;
        }

        @Override
        public byte ReturnType() {
            return 7;
        }

        @Override
        public int MinimumParameters() {
            return 3;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Specialised";
        }
    }

    class get_wikipedia_references implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return null;
        }

        @Override
        public String ManualEntry() {
            return null;
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String p = parameters[0].toString();

            try {
                // URLEncoder turns spaces into '+' and escapes reserved characters, so "Alan
                // Turing" becomes "Alan+Turing" in the query string.
                p = URLEncoder.encode(p, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            String path = "https://en.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro=&explaintext=&titles=" + p;

            String json = "";
            try {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole response as one token; an empty body has no token and leaves json as "".
                Scanner scanner = new Scanner(new URL(path).openStream(), StandardCharsets.UTF_8.toString());
                scanner.useDelimiter("\\A");
                json = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            } catch (Exception e) {
                z.interpreter_throw_error("URL not found");
            }

            ZenJSONParser parser = new ZenJSONParser();
            // This local z shadows the engine field z for the rest of the method.
            ZPEAssociativeArray z = (ZPEAssociativeArray) parser.ParseJSONString(json);
            return z;
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 83;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Specialised";
        }

    }

    class create_UI_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            UI ui = new UI();
            // A new UI starts at 100 by 100 pixels.
            ui.setSize(100, 100);
            return ui;
        }

        @Override
        public String ManualHeader() {
            return "create_ui ()";
        }

        @Override
        public String ManualEntry() {
            return "Creates a new graphical user interface form.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "UI";
        }
    }

    class create_UI_object_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {


            if (!(parameters[0] instanceof UI)) {
                z.interpreter_throw_error("Parameter 1 must be of type UI.");
            }

            UI p = (UI) parameters[0];

            String n = parameters[1].toString();

            System.out.println(n);

            // The UI creates the object from the given name; the same UI is returned so calls can
            // be chained.
            p.createObject(n);

            return p;
        }

        @Override
        public String ManualHeader() {
            return "create_ui_object (string name)";
        }

        @Override
        public String ManualEntry() {
            return "Creates a new graphical user interface object and puts it on a form.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return 63;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 3;
        }

        @Override
        public String Category() {
            return "UI";
        }
    }

    class show_UI_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof UI)) {
                z.interpreter_throw_error("Parameter 1 must be of type UI.");
            }

            UI p = (UI) parameters[0];

            p.setVisible(true);
            // The engine's open-window count rises on every call, even when this UI is already
            // visible.
            z.windowsOpen++;
            return p;
        }

        @Override
        public String ManualHeader() {
            return "show_ui ()";
        }

        @Override
        public String ManualEntry() {
            return "Shows or hides a UI element on the screen.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 1;
        }

        @Override
        public byte ReturnType() {
            return 63;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 3;
        }

        @Override
        public String Category() {
            return "UI";
        }
    }

    /**
     * mysql_connect: opens a connection through LibSQL and returns whatever connect gives back.
     */
    class mySQLConnectCommand implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String host = parameters[0].toString();
            String username = parameters[1].toString();
            String password = parameters[2].toString();
            String database = parameters[3].toString();
            LibSQL m = new LibSQL();
            // The arguments come in as host, username, password, database but connect takes host,
            // database, username, password, so keep this reordering if either order changes.
            return m.connect(host, database, username, password);
        }

        @Override
        public String ManualHeader() {
            return "mysql_connect (string host, string username, string password, string database)";
        }

        @Override
        public String ManualEntry() {
            return "Connects to a MySQL database using the Java MySQL plugin. On a successful connection it will return a connection of type MySQL_Connection and on an unsuccessful connection it will return the boolean false. The connection should be stored in a variable for future reference.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 4;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "MySQL";
        }
    }
}
