/*
 * Prints a ProtoMessage as indented protobuf-style text by reflecting on the accessors its class
 * declares. printToString writes a "# " header, and printMessage derives the fields from getter
 * names and passes each value to printField. printField flattens lists and maps and calls
 * printMessage again for nested messages, two spaces deeper. Fields appear in alphabetical order
 * of getter name.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class TextFormatPrinter {
    public static String printToString(ProtoMessage message, String debugString) {
        StringBuilder tmp = new StringBuilder();
        // Fields follow the header directly, since printField starts each one with a newline.
        tmp.append("# ").append(debugString);
        printMessage(message, tmp, 0);
        return tmp.toString();
    }

    public static final String toSnakeCase(String camelCase) {
        // Example: "fooBarBaz" becomes "foo_bar_baz". A leading capital would give a leading
        // underscore, which printMessage avoids by lowercasing the first letter before calling
        // this.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char ch = camelCase.charAt(i);
            if (Character.isUpperCase(ch)) {
                result.append("_");
            }
            result.append(Character.toLowerCase(ch));
        }
        return result.toString();
    }

    public static void printMessage(ProtoMessage message, StringBuilder tmp, int indent) {
        // getters holds zero-argument methods by name, setters holds every declared method by name
        // whatever its arity, and sets keeps the zero-argument names starting with "get", sorted
        // by the TreeSet. Where methods share a name, each map keeps whichever one
        // getDeclaredMethods returns last.
        Map<String, Method> getters = new HashMap<>();
        Map<String, Method> setters = new HashMap();
        Set<String> sets = new TreeSet();
        for (Method method : message.getClass().getDeclaredMethods()) {
            setters.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                getters.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    sets.add(method.getName());
                }
            }
        }
        for (String prefix : sets) {
            String _camelCase;
            Method setter;
            Map<String, Method> map;
            // replaceFirst drops the leading "get", since every name here starts with it, so
            // "getTagsList" gives suffix "TagsList".
            String suffix = prefix.replaceFirst("get", "");
            // List fields: "TagsList" becomes "tags" by lowercasing the first letter and cutting
            // the four letters of "List", and it prints only if the getter returns exactly List.
            // Otherwise, and for names ending in "OrBuilderList" or the bare "List", the name
            // falls through to the checks below.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(suffix.substring(0, 1).toLowerCase());
                stringBuilder.append(suffix.substring(1, suffix.length() - 4));
                _camelCase = stringBuilder.toString();
                map = getters;
                setter = (Method) map.get(prefix);
                if (setter != null && setter.getReturnType().equals(List.class)) {
                    printField(tmp, indent, toSnakeCase(_camelCase), GeneratedProtoMessage.invokeOrDie(setter, message));
                    continue;
                }
            }
            // Map fields work the same way by cutting "Map", so "LabelsMap" becomes "labels", but
            // the getter must also return exactly Map, be public and lack @Deprecated.
            if (suffix.endsWith("Map") && !suffix.equals("Map")) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(suffix.substring(0, 1).toLowerCase());
                stringBuilder2.append(suffix.substring(1, suffix.length() - 3));
                _camelCase = stringBuilder2.toString();
                map = getters;
                setter = (Method) map.get(prefix);
                if (setter != null && setter.getReturnType().equals(Map.class) && !setter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(setter.getModifiers())) {
                    printField(tmp, indent, toSnakeCase(_camelCase), GeneratedProtoMessage.invokeOrDie(setter, message));
                    continue;
                }
            }
            Map<String, Method> map2 = setters;
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("set");
            stringBuilder3.append(suffix);
            // A scalar field needs a declared method named "set" plus the suffix, and without one
            // the getter is skipped.
            if (((Method) map2.get(stringBuilder3.toString())) != null) {
                // A "...Bytes" accessor mirrors a field that is printed under its own getter.
                if (suffix.endsWith("Bytes") && getters.containsKey("get" + suffix.substring(0, suffix.length() - 5))) {
                    continue;
                } else {
                    map2 = getters;
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append(suffix.substring(0, 1).toLowerCase());
                    stringBuilder4.append(suffix.substring(1));
                    _camelCase = stringBuilder4.toString();
                    setter = (Method) map2.get("get" + suffix);
                    stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("has");
                    stringBuilder3.append(suffix);
                    // Presence comes from hasX when that method exists, and otherwise from
                    // comparing the value with its type's default.
                    Method hasMethod = (Method) getters.get(stringBuilder3.toString());
                    if (setter != null) {
                        boolean defaultValue;
                        Object object = GeneratedProtoMessage.invokeOrDie(setter, message);
                        // Defaults are false, 0, 0.0f, 0.0d, "", ProtoBytes.EMPTY, the very object
                        // returned by getDefaultInstance, and an enum with ordinal 0. A value of
                        // any other type never counts as default.
                        if (hasMethod == null) {
                            if (object instanceof Boolean) {
                                defaultValue = ((Boolean) object).booleanValue() ^ true;
                            } else if (object instanceof Integer) {
                                defaultValue = ((Integer) object).intValue() == 0;
                            } else if (object instanceof Float) {
                                defaultValue = ((Float) object).floatValue() == 0.0f;
                            } else if (object instanceof Double) {
                                defaultValue = ((Double) object).doubleValue() == 0.0d;
                            } else if (object instanceof String) {
                                defaultValue = object.equals("");
                            } else if (object instanceof ProtoBytes) {
                                defaultValue = object.equals(ProtoBytes.EMPTY);
                            } else if (object instanceof ProtoMessage) {
                                defaultValue = object == ((ProtoMessage) object).getDefaultInstance();
                            } else {
                                defaultValue = false;
                                if ((object instanceof Enum) && ((Enum) object).ordinal() == 0) {
                                    defaultValue = true;
                                }
                            }
                            // The flip turns "is default" into "should print", so an int getter
                            // returning 0 with no hasX is skipped, while 7 prints as "name: 7".
                            defaultValue = true ^ defaultValue;
                        } else {
                            defaultValue = ((Boolean) GeneratedProtoMessage.invokeOrDie(hasMethod, message)).booleanValue();
                        }
                        if (defaultValue) {
                            printField(tmp, indent, toSnakeCase(_camelCase), object);
                        }
                    }
                }
            }
        }
        // Printing extensions is not supported.
        if (message instanceof GeneratedProtoMessage.ExtendableMessage) {
            Iterator<?> iterator = ((GeneratedProtoMessage.ExtendableMessage) message).extensions.iterator();
            if (iterator.hasNext()) {
                GeneratedProtoMessage.ExtensionDescriptor field = (GeneratedProtoMessage.ExtensionDescriptor) ((Map.Entry<?, ?>) iterator.next()).getKey();
                throw new NoSuchMethodError();
            }
        }
        // The cast requires a GeneratedProtoMessage, and non-null unknown fields print at the same
        // indent as the known ones.
        UnknownFieldData unknownFields = ((GeneratedProtoMessage) message).unknownFields;
        if (unknownFields != null) {
            unknownFields.printWithIndent(tmp, indent);
        }
    }

    public static final void printField(StringBuilder tmp, int indent, String name, Object object) {
        // Each list element and each map entry prints under the same field name, so a repeated
        // field yields one line or block per element.
        if (object instanceof List) {
            for (Object entry : (List) object) {
                printField(tmp, indent, name, entry);
            }
        } else if (object instanceof Map) {
            for (Map.Entry<?, ?> entry2 : ((Map<?, ?>) object).entrySet()) {
                printField(tmp, indent, name, entry2);
            }
        } else {
            // Each scalar starts a new line indented by indent spaces.
            tmp.append('\n');
            for (int i = 0; i < indent; i++) {
                tmp.append(' ');
            }
            tmp.append(name);
            if (object instanceof String) {
                // Strings are encoded as UTF-8 bytes and escaped the same way as ProtoBytes before
                // being quoted.
                tmp.append(": \"").append(TextEscaper.escapeBytes(ProtoBytes.copyFromUtf8((String) object))).append('\"');
            } else if (object instanceof ProtoBytes) {
                tmp.append(": \"").append(TextEscaper.escapeBytes((ProtoBytes) object)).append('\"');
            } else if (object instanceof GeneratedProtoMessage) {
                tmp.append(" {");
                printMessage((GeneratedProtoMessage) object, tmp, indent + 2);
                tmp.append("\n");
                for (int i = 0; i < indent; i++) {
                    tmp.append(' ');
                }
                tmp.append("}");
            } else if (object instanceof Map.Entry) {
                tmp.append(" {");
                Map.Entry<?, ?> entry3 = (Map.Entry<?, ?>) object;
                int childIndent = indent + 2;
                printField(tmp, childIndent, "key", entry3.getKey());
                printField(tmp, childIndent, "value", entry3.getValue());
                tmp.append("\n");
                for (int i = 0; i < indent; i++) {
                    tmp.append(' ');
                }
                tmp.append("}");
            } else {
                // Anything else, such as a number, boolean or enum, prints through toString.
                tmp.append(": ").append(object.toString());
            }
        }
    }
}
