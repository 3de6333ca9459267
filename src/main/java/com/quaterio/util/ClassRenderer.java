package com.quaterio.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>ClassRenderer</code> class collects the parts of a Java class (header comments,
 * package, imports, constants, variables, constructors and methods) and renders them as
 * source code with <code>toString()</code>.  Class renderers extend it.
 */
public class ClassRenderer {
    /** Modifier code of a public class. */
    public static final int PUBLIC_CLASS = 10;
    /** Modifier code of a public interface. */
    public static final int PUBLIC_INTERFACE = 20;
    
    private static final String MEMBER_INDENT = "    ";
    private static final String BODY_INDENT = "        ";
    
    private StringBuffer fileComments;
    private StringBuffer classComment;
    private String packageName;
    private List imports;
    private int classModifiers;
    private String className;
    private String extendsName;
    private String implementsName;
    private StringBuffer constants;
    private StringBuffer variables;
    // Constructors are kept without their name, which is only known from the class header.
    private List constructors;
    private StringBuffer methods;
    
    public ClassRenderer() {
        reset();
    }
    
    /**
     * Clears everything rendered so far, so one renderer can render several classes.
     */
    public void reset() {
        fileComments = new StringBuffer();
        classComment = new StringBuffer();
        packageName = null;
        imports = new ArrayList();
        classModifiers = PUBLIC_CLASS;
        className = null;
        extendsName = null;
        implementsName = null;
        constants = new StringBuffer();
        variables = new StringBuffer();
        constructors = new ArrayList();
        methods = new StringBuffer();
    }
    
    public void addDefaultCVSFileHeaderComment() {
        fileComments.append("/*\n * $Id$\n */\n\n");
    }
    
    /**
     * Sets the comment written above the class; with javadoc it is a javadoc comment.
     */
    public void addDefaultClassHeaderComment(String description, String copyright, String author, String version, boolean javadoc) {
        classComment.append(javadoc ? "/**\n" : "/*\n");
        classComment.append(" * ").append(description).append("\n");
        classComment.append(" * <p>\n");
        classComment.append(" * ").append(copyright).append("\n");
        classComment.append(" *\n");
        classComment.append(" * @author ").append(author).append("\n");
        classComment.append(" * @version ").append(version).append("\n");
        classComment.append(" */\n");
    }
    
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public void addImport(String name) {
        if(!imports.contains(name)) imports.add(name);
    }
    
    /**
     * Declares a public class.  The super class and the implemented interfaces may be null.
     */
    public void setClassHeader(String className, String extendsName, String implementsName) {
        setClassHeader(PUBLIC_CLASS, className, extendsName, implementsName);
    }
    
    /**
     * Declares the class with the given modifier code: PUBLIC_CLASS (10) or PUBLIC_INTERFACE (20).
     */
    public void setClassHeader(int modifiers, String className, String extendsName, String implementsName) {
        this.classModifiers = modifiers;
        this.className = className;
        this.extendsName = extendsName;
        this.implementsName = implementsName;
    }
    
    /**
     * Adds a constant; a String constant's value is quoted.
     */
    public void addConstant(Class type, String name, Object value) {
        addConstant(type, name, value, type == String.class);
    }
    
    /**
     * Adds a constant.  Unless quote is true the value is written as a Java expression.
     */
    public void addConstant(Class type, String name, Object value, boolean quote) {
        constants.append(MEMBER_INDENT).append("public static final ").append(Util.getClassName(type))
            .append(" ").append(name).append(" = ");
        if(quote) {
            constants.append("\"").append(value).append("\"");
        } else {
            constants.append(value);
        }
        constants.append(";\n");
    }
    
    public void addVariable(String modifiers, Class type, String name, String initValue) {
        addVariable(modifiers, Util.getClassName(type), name, initValue);
    }
    
    public void addVariable(String modifiers, String type, String name, String initValue) {
        variables.append(MEMBER_INDENT).append(modifiers).append(" ").append(type).append(" ").append(name);
        if(initValue != null) variables.append(" = ").append(initValue);
        variables.append(";\n");
    }
    
    /**
     * Adds a private variable and, with accessors, its public getter and setter.  The setter
     * of a String refuses values longer than the constant named lengthName (when not null)
     * and then runs setterCode (when not null).
     */
    public void addVariable(Class type, String name, String initValue, boolean accessors, String lengthName, String setterCode) {
        addVariable("private", type, name, initValue);
        if(!accessors) return;
        
        String typeName = Util.getClassName(type);
        addMethod("public", typeName, getGetterMethodName(type, name), null, null, null, "return " + name + ";");
        
        StringBuffer setter = new StringBuffer();
        if((lengthName != null) && (type == String.class)) {
            setter.append("if (" + name + " != null && " + name + ".length() > " + lengthName + ")\n");
            setter.append("    throw new IllegalArgumentException(\"" + name + " is longer than \" + " + lengthName + " + \" characters\");\n");
        }
        setter.append("this." + name + " = " + name + ";\n");
        if(setterCode != null) setter.append(setterCode);
        addMethod("public", "void", getSetterMethodName(name), new String[] { typeName }, new String[] { name }, null, setter.toString());
    }
    
    public void addDefaultConstructor() {
        addConstructor(null, null, null, null, false, false);
    }
    
    /**
     * Adds a public constructor.  With callSuper it first passes its parameters to super.
     * With indentContent every line of the content is indented; otherwise the content,
     * which then carries its own indentation, is written as it is.
     */
    public void addConstructor(String[] paramTypes, String[] paramNames, String[] exceptions, String content, boolean callSuper, boolean indentContent) {
        StringBuffer constructor = new StringBuffer();
        constructor.append("(").append(formatParameters(paramTypes, paramNames, true)).append(")");
        if(exceptions != null) {
            constructor.append(" throws ");
            for(int i = 0; i < exceptions.length; i++) {
                if(i > 0) constructor.append(", ");
                constructor.append(exceptions[i]);
            }
        }
        constructor.append(" {\n");
        if(callSuper) {
            constructor.append(BODY_INDENT).append("super(").append(formatParameters(paramTypes, paramNames, false)).append(");\n");
        }
        if(content != null) {
            if(indentContent) {
                constructor.append(indent(content));
            } else {
                constructor.append(BODY_INDENT).append(content);
                if(!content.endsWith("\n")) constructor.append("\n");
            }
        }
        constructor.append(MEMBER_INDENT).append("}\n\n");
        constructors.add(constructor.toString());
    }
    
    public void addMethod(String modifiers, Class returnType, String name, String[] paramTypes, String[] paramNames, String exceptions, String content) {
        addMethod(modifiers, Util.getClassName(returnType), name, paramTypes, paramNames, exceptions, content);
    }
    
    /**
     * Adds a method.  The exceptions are written after "throws" as given, for example
     * "IllegalArgumentException, SQLException".
     */
    public void addMethod(String modifiers, String returnType, String name, String[] paramTypes, String[] paramNames, String exceptions, String content) {
        methods.append(MEMBER_INDENT).append(modifiers).append(" ").append(returnType).append(" ").append(name)
            .append("(").append(formatParameters(paramTypes, paramNames, true)).append(")");
        if(exceptions != null) methods.append(" throws ").append(exceptions);
        methods.append(" {\n");
        if(content != null) methods.append(indent(content));
        methods.append(MEMBER_INDENT).append("}\n\n");
    }
    
    // Joins "type name" pairs, or with types false only the names.
    private String formatParameters(String[] paramTypes, String[] paramNames, boolean types) {
        StringBuffer params = new StringBuffer();
        if(paramNames == null) return "";
        for(int i = 0; i < paramNames.length; i++) {
            if(i > 0) params.append(", ");
            if(types) params.append(paramTypes[i]).append(" ");
            params.append(paramNames[i]);
        }
        return params.toString();
    }
    
    // Indents every non-empty line of the content to the level of a method body.
    private String indent(String content) {
        StringBuffer sb = new StringBuffer();
        String[] lines = content.split("\n");
        for(int i = 0; i < lines.length; i++) {
            if(lines[i].trim().length() > 0) sb.append(BODY_INDENT).append(lines[i]);
            sb.append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Turns a name such as "shipToCountryID" or "ship_to_country_id" into the constant
     * name "SHIP_TO_COUNTRY_ID".
     */
    public String formatConstant(String name) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if((i > 0) && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)) && (name.charAt(i - 1) != '_')) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }
    
    /**
     * Upper-cases the first letter, for use after a prefix such as "get".
     */
    public String formatToJavaMethod(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
    
    /**
     * Lower-cases the first letter, for use as a variable name.
     */
    public String formatToJavaVariable(String name) {
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }
    
    /**
     * Returns "is" plus the name for a boolean, "get" plus the name otherwise.
     */
    public String getGetterMethodName(Class type, String name) {
        return (type == boolean.class ? "is" : "get") + formatToJavaMethod(name);
    }
    
    public String getSetterMethodName(String name) {
        return "set" + formatToJavaMethod(name);
    }
    
    /**
     * Returns the BaseRecord method that turns a column value into a value of the given
     * class (a primitive's wrapper class stands for the primitive); any other class is
     * taken as a String.
     */
    public String getObjectToPrimitiveMethod(Class type) {
        if(type == Integer.class) return "objectToInt";
        if(type == Long.class) return "objectToLong";
        if(type == Float.class) return "objectToFloat";
        if(type == Double.class) return "objectToDouble";
        if(type == Boolean.class) return "objectToBoolean";
        if(type == java.util.Date.class) return "objectToDate";
        return "objectToString";
    }
    
    /**
     * Returns the Java expression of a field's default value: the given value, quoted for a
     * String, or 0, false or null when there is none.
     */
    public String formatDefaultValue(Class type, String value) {
        if(type == String.class) {
            return (value == null) ? "null" : "\"" + value + "\"";
        }
        if(type == boolean.class) {
            return String.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
        }
        if(!type.isPrimitive()) return "null";
        if(value == null) return "0";
        if(type == float.class) return value + "f";
        if(type == long.class) return value + "L";
        return value;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(fileComments);
        if(packageName != null) sb.append("package ").append(packageName).append(";\n\n");
        Iterator itr = imports.iterator();
        while(itr.hasNext()) {
            sb.append("import ").append(itr.next()).append(";\n");
        }
        if(!imports.isEmpty()) sb.append("\n");
        sb.append(classComment);
        sb.append(classModifiers == PUBLIC_INTERFACE ? "public interface " : "public class ").append(className);
        if(extendsName != null) sb.append(" extends ").append(extendsName);
        if(implementsName != null) sb.append(" implements ").append(implementsName);
        sb.append(" {\n");
        if(constants.length() > 0) sb.append(constants).append("\n");
        if(variables.length() > 0) sb.append(variables).append("\n");
        itr = constructors.iterator();
        while(itr.hasNext()) {
            sb.append(MEMBER_INDENT).append("public ").append(className).append(itr.next());
        }
        sb.append(methods);
        sb.append("}\n");
        return sb.toString();
    }
    
    /**
     * Writes the rendered source to the file.  Errors are printed.
     */
    public void writeToFile(File file) {
        try {
            FileWriter out = new FileWriter(file);
            out.write(toString());
            out.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
