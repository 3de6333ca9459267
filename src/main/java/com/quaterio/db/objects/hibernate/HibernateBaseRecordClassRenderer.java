/*
 * Generates two artifacts for one database table: Java source for a base record class, built
 * through calls inherited from ClassRenderer, and a Hibernate mapping XML document built with JDOM
 * and written to disk. generateObjectCode drives the work by walking the table's fields once. For
 * each field it emits constants, a field, an id or property mapping element, and pieces of three
 * generated method bodies (an Element constructor, setDefaultValues and toXML), plus one line of
 * an embedded DTD. addForgeignKeyData then scans the schema for related tables and adds collection
 * fields, accessors and load, commit and delete bodies through the MO and OO helpers. The fields
 * hxmlDoc and dbSchema are overwritten on every generateObjectCode call.
 */
package com.quaterio.db.objects.hibernate;

import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;
import com.quaterio.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class 
HibernateBaseRecordClassRenderer
extends ClassRenderer 
{
    
    
    /**
     * Name of the mapping document's root element. It is an instance field, but the only place
     * that reads it is when generateObjectCode builds the root.
     */
    private String XML_ROOT = "hibernate-mapping";
    
    /**
     * Mapping document for the current table. A new one is created at the start of each
     * generateObjectCode call and serialized to a file at its end.
     */
    private Document hxmlDoc;
    /**
     * Schema from the most recent call. The foreign key pass receives the schema as a parameter,
     * so the shown code only assigns this field.
     */
    private DatabaseSchema dbSchema;
    
 
   public String
      getClassName(Table table)
      {
         // Appends "Base" to the table's Java-style name, so a table whose getName(true) is X
         // yields XBase. The same name is used for the generated class header, the mapping's class
         // attribute and the output file name, which keeps all three in step.
         return table.getName(true)+"Base";
      }
   
   
    /**
     * Requires a non-null table. A null dbSchema skips all relation code, and a null psLog falls
     * back to System.out. A null packageName leaves the class unpackaged and the mapping class
     * name unqualified. An IllegalStateException is thrown if more than one field is a primary
     * key.
     */
    public void
    generateObjectCode(DatabaseSchema dbSchema, Table table, String packageName,
        String author, String version, PrintStream psLog)
    {
        this.dbSchema = dbSchema;
        
        // Called before any add or set call on the inherited renderer, because everything after it
        // accumulates into that renderer.
        reset();
        

        // The pretty format makes the written .hbm.xml file indented and readable.
        Format xmlFormat = Format.getPrettyFormat();
        
        XMLOutputter outputter = new XMLOutputter(xmlFormat);


        Element root = new Element(XML_ROOT);
        hxmlDoc = new Document(root);
        
        if (psLog == null)
            psLog = System.out;
        
        psLog.println("Generating BaseRecord class...");
        
        StringBuffer methodConstructor = new StringBuffer();
        // The generated constructor body opens a try here, and the matching catch is appended only
        // after the field loop. This places every field's parsing statements inside that try.
        methodConstructor.append("try {\n");
        StringBuffer methodSetDefaultValues = new StringBuffer();
        StringBuffer methodToXML = new StringBuffer();

        // The generated toXML builds an element named by the generated TABLE constant. Each field
        // later appends one setAttribute statement, and "return element;" is added when the method
        // is registered.
        methodToXML.append("Element element = new Element(TABLE);\n");

        StringBuffer dtd = new StringBuffer();
        // Opens a DTD declaration for an empty element. Each field appends one attribute line, and
        // the closing ">" is added after the loop.
        dtd.append("<!ELEMENT "+table.getName(true)+" EMPTY>\n        <!ATTLIST "+table.getName(true)+"\n");
        
        /*
         * GLOBAL HEADER INFO
         */
        boolean primaryKeyAdded = false;

        addDefaultCVSFileHeaderComment();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        
        addDefaultClassHeaderComment("Accessor class for the "+table.getName(true)+" Table.",
            "Copyright "+year+", all rights reserved.", author,
            version, true);

        psLog.println("Generating package...");
        if (packageName != null)
            setPackageName(packageName);


        Element classElement = new Element("class");
        // The class name is qualified only when a package is given, so "com.bla" produces
        // "com.bla." plus the class name. The table attribute uses getName() with no argument,
        // while Java identifiers throughout use getName(true).
        classElement.setAttribute("name", (packageName != null ? packageName+"." : "")+getClassName(table));
        classElement.setAttribute("table", table.getName());
        
        root.addContent(classElement);
        
        
        psLog.println("Generating imports...");

        addImport("java.util.Date");

        psLog.println("Generating class name...");

        setClassHeader(getClassName(table), null, null);

        psLog.println("Generating constructors...");

        addDefaultConstructor();

        psLog.println("Generating constants...");

        // TABLE holds the raw table name. The generated toXML and getTableName both refer to it.
        addConstant(String.class, "TABLE", table.getName());

        psLog.println("Generating fields...");
        
        
        List fields = table.getFields();
        // Fields are processed in list order, and the index i becomes each field's I_ constant.
        // Reordering the table's fields therefore changes those generated values.
        for (int i = 0; i < fields.size(); i++) {
            Field field = (Field)fields.get(i);
            
            boolean primaryKey = field.isPrimaryKey();
            // A second primary key aborts generation partway through. The mapping file is not
            // written, because output happens only at the end of the method.
            if (primaryKey && primaryKeyAdded)
               throw new IllegalStateException("Cannot have more than 1 Primary Key ["
                  +field.getName(true)+"]"); 
            
            if (primaryKey) {
               primaryKeyAdded = true;

               Element idElement = new Element("id");
               idElement.setAttribute("name", field.getName(true));
               idElement.setAttribute("column", field.getName());
               idElement.setAttribute("type", field.getJdbcType());
               // Paired with the native generator, an id of 0 tells Hibernate the object is
               // unsaved and that the database should assign the key.
               idElement.setAttribute("unsaved-value", "0");
                
               Element generatorElement = new Element("generator");
               generatorElement.setAttribute("class", "native");
               idElement.addContent(generatorElement);
                
               classElement.addContent(idElement);
            } else {
               Element propertyElement = new Element("property");
               propertyElement.setAttribute("name", field.getName(true));
               propertyElement.setAttribute("column", field.getName());
               propertyElement.setAttribute("type", field.getJdbcType());
               // Non-key columns are included in both INSERT and UPDATE statements.
               propertyElement.setAttribute("insert", "true");
               propertyElement.setAttribute("update", "true");
               
               classElement.addContent(propertyElement);
            }
            
            // The formatted name is the shared suffix for the C_, FULL_C_ and I_ constants, the
            // _LEN constant, and every attribute reference in the generated code.
            String constName = formatConstant(field.getName(true));
            
            addConstant(String.class, "C_"+constName, field.getName());
            // The value passed here is Java source text rather than a literal. For a constant
            // suffix X it reads TABLE+"."+C_X, so the qualified column name is computed in the
            // generated class.
            addConstant(String.class, "FULL_C_"+constName, "TABLE+\"."+"\"+C_"
                +constName, false);
            // Holds the field's position. For example, the third field gets I_X = 2.
            addConstant(int.class, "I_"+constName, new Integer(i), false);

            String fieldLengthName = constName+"_LEN";
            
            // A length constant is added only for sizes above zero. Otherwise null is passed to
            // addVariable as the length name; in main, only lastName sets a size, 60.
            if (field.getSize() > 0)
                addConstant(int.class, fieldLengthName, new Integer(field.getSize()));
            else
                fieldLengthName = null;

            addVariable(field.getJavaType(), field.getName(true), null, true,
                fieldLengthName, null);

            Class fieldType = field.getJavaType();
            // The formatted default becomes one assignment in the generated setDefaultValues, such
            // as "name = value;".
            String defaultValue = formatDefaultValue(fieldType, field.getDefaultValue());
            
            methodSetDefaultValues.append(field.getName(true)).append(" = ").append(defaultValue).append(";\n");
            
            
            // Non-date fields are read through JDOM's typed Attribute getters. A conversion
            // failure throws inside the generated try, and the catch turns it into an
            // IllegalArgumentException.
            if (field.getJavaType() != Date.class) {
                String elementGetter = "getValue";
                
                if (field.getJavaType() == int.class)
                    elementGetter = "getIntValue";
                else if (field.getJavaType() == float.class)
                    elementGetter = "getFloatValue";
                else if (field.getJavaType() == boolean.class)
                    elementGetter = "getBooleanValue";
                else if (field.getJavaType() == double.class)
                    elementGetter = "getDoubleValue";
                else if (field.getJavaType() == long.class)
                    elementGetter = "getLongValue";
                    
                // Generates a call such as setX(element.getAttribute(C_X).getIntValue()), using
                // the setter name for the field.
                methodConstructor.append("            ").append(getSetterMethodName(
                    field.getName(true))).append("(element.getAttribute(").append(
                    "C_"+constName).append(")."+elementGetter+"());\n");
            } else {
                // Dates travel as epoch milliseconds. A stored value of 0 maps to a null date,
                // which matches the DTD default of "0" for date attributes.
                methodConstructor.append("            if (element.getAttribute(").append(
                    "C_"+constName).append(").getLongValue() != 0) {\n");
                methodConstructor.append("                ").append(getSetterMethodName(
                    field.getName(true))).append("(new Date(element.getAttribute(").append(
                    "C_"+constName).append(").getLongValue()));\n");
                methodConstructor.append("            } else {\n");
                methodConstructor.append("                ").append(getSetterMethodName(
                    field.getName(true))).append("(null);\n");
                methodConstructor.append("            }\n");
            }
            
            // Numeric primitives are written through a static toString on the class name that Util
            // derives from the type. An int field yields text of the form Name.toString(getX()).
            if (field.getJavaType() == int.class
                  || field.getJavaType() == float.class
                  || field.getJavaType() == double.class
                  || field.getJavaType() == long.class) {
               String toStringSeg = "";

               toStringSeg = Util.getClassName(Util.getClassObject(field.getJavaType()))
                  +".toString(";
                
               methodToXML.append("element.setAttribute(").append("C_"+constName).append(
                  ", ").append(toStringSeg).append(getGetterMethodName(field.getJavaType(),
                  field.getName(true))).append("()));\n");
            } else {
               // String values are passed to setAttribute unchanged.
               if (field.getJavaType() == String.class) {
                  methodToXML.append("element.setAttribute(").append("C_"+constName).append(
                     ", ").append(getGetterMethodName(field.getJavaType(),
                     field.getName(true))).append("());\n");
               } else if (field.getJavaType().isPrimitive()) {
                  // Other primitives, such as boolean, are boxed with "new" and their toString is
                  // used.
                  methodToXML.append("element.setAttribute(").append("C_"+constName).append(
                     ", new "+Util.getClassName(Util.getClassObject(field.getJavaType()))
                     +"(").append(getGetterMethodName(field.getJavaType(),
                     field.getName(true))).append("()).toString());\n");
               } else if (field.getJavaType() == Date.class) {
                  // A null date is left out of the element entirely. A non-null date is written as
                  // its getTime() milliseconds.
                  methodToXML.append("if (").append(
                     getGetterMethodName(field.getJavaType(),
                     field.getName(true))).append("() != null)\n");
                  methodToXML.append("    element.setAttribute(").append("C_"+constName).append(
                     ", new Long(").append(
                     getGetterMethodName(field.getJavaType(),
                     field.getName(true))).append("().getTime()).toString());\n");
               } else {
                  // Any other object type is written through its own toString().
                  methodToXML.append("element.setAttribute(").append("C_"+constName).append(
                     ", ").append(getGetterMethodName(field.getJavaType(),
                     field.getName(true))).append("().toString());\n");
               }
            }
            
            /*
             *  DTD STUFF
             */
            String dtdType = " CDATA ";
            String dtdDefault = " \"\"";
            
            // Numeric and Date attributes are declared NMTOKEN with default "0", and boolean is an
            // enumeration with default "false". Every other type stays CDATA with an empty
            // default.
            if (field.getJavaType() == int.class
                  || field.getJavaType() == float.class
                  || field.getJavaType() == double.class
                  || field.getJavaType() == long.class
                  || field.getJavaType() == Date.class) {
               dtdType = " NMTOKEN ";
               dtdDefault = " \"0\"";
            } else if (field.getJavaType() == boolean.class) {
               dtdType = " (true | false) ";
               dtdDefault = " \"false\"";
            }
            
            
            dtd.append("            ").append(field.getName(true)).append(dtdType).append(
               dtdDefault).append("\n");
        
        }
        
        // Closes the try opened before the loop. The generated constructor rethrows any exception
        // as an IllegalArgumentException carrying the original's toString text.
        methodConstructor.append("        } catch (Exception e) {\n");
        methodConstructor.append("            throw new IllegalArgumentException(e.toString());\n");
        methodConstructor.append("        }\n\n");
        // The DTD is placed after the constructor code inside a block comment, so it appears in
        // the generated source but is not compiled.
        methodConstructor.append("        // dtd \n/*\n");
        methodConstructor.append("        ").append(dtd.toString());
        methodConstructor.append("        >\n*/\n");
        

        // The generated constructor takes a single Element named element, matching the name the
        // per-field statements refer to.
        addConstructor(new String[] { "Element" }, new String[] { "element" },
            new String[] { "IllegalArgumentException" }, methodConstructor.toString(),
            false, false);

        psLog.println("Generating methods...");
        
        addMethod("public", String.class, "getTableName", null, null, null,
            "return TABLE;\n");
        

        addMethod("public", void.class, "setDefaultValues",
            null, null,
            null, methodSetDefaultValues.toString());

        
        // With a null dbSchema this returns at once, so the class in main gets no loadData,
        // commitData or deleteData methods.
        addForgeignKeyData(dbSchema, table, packageName);
        
        addMethod("public", "Element", "toXML", null, null, null, methodToXML.toString()+"\nreturn element;");
        
        try {
          // The path is a leading slash plus the class name plus ".hbm.xml", independent of the
          // package. Any failure is only printed, so the log still reports completion.
          File outputFile = new File("/"+getClassName(table)+".hbm.xml");
          FileOutputStream fos = new FileOutputStream(outputFile);
          outputter.output(hxmlDoc, fos);
          // The stream is closed after the document has been written.
          fos.close();
       } catch (Exception e) {
            e.printStackTrace();
       }
        
        psLog.println("Generation complete!");
    
    
    
    }
    
    
    
    /**
     * Runs two passes. The first checks every schema table for fields that reference this table
     * with foreign key type 30. The second checks this table's own fields for type 20. Fragments
     * from all matches accumulate in four buffers and are emitted as methods at the end. Imports
     * are derived by trimming packageName, so any match with a null packageName fails.
     */
    private void
    addForgeignKeyData(DatabaseSchema dbSchema, Table table, String packageName)
    {
          
        if (dbSchema == null)
            return;
     
       // These buffers are shared by every relation, so two referencing tables produce two
       // consecutive blocks in one loadData and one commitData.
       StringBuffer methodLoadData = new StringBuffer();
       StringBuffer methodCommitData = new StringBuffer();
       StringBuffer methodDeleteData = new StringBuffer();
       StringBuffer methodDeletePostData = new StringBuffer();
      
        // try to find the foreign keys of remote tables AKA MANY TO ONE
        Iterator itr = dbSchema.getTables().iterator();
        while (itr.hasNext()) {
            Table tmpTable = (Table)itr.next();
            // Matching against this table uses the getName(false) form of its name.
            List fkFields = tmpTable.getForeignKeyFields(table.getName(false));
            
            Iterator itrFK = fkFields.iterator();
            while (itrFK.hasNext()) {
                Field fkField = (Field)itrFK.next();
                
                // Only type 30 is handled here; any other type falls through the switch without
                // effect.
                switch (fkField.getForeignKeyType()) {
                    case 30:
                        String fkTableName = tmpTable.getName(true);
                        String fkTableVarName = formatToJavaVariable(fkTableName);
                        // Assumes packageName ends with "." plus this table's name and swaps that
                        // last segment for the lowercased name of the referencing table. For
                        // example, "com.quaterio.po" with a table named "PO" (length 2) keeps
                        // substring(0, 10-2-1) = "com.quaterio" and imports "com.quaterio.lineitem.*" for a
                        // table named "LINEITEM". A null packageName fails here.
                        String newImport = packageName.substring(0, packageName.length()-table.getName(false).length()-1)+"."
                           +tmpTable.getName(false).toLowerCase()+".*";
                           
                        // With a variable name v, the child collections are named vItems and
                        // vItemsToRemove.
                        String items = fkTableVarName+"Items";
                        String itemsToRemove = fkTableVarName+"ItemsToRemove";
                        
                        addImport(newImport);
                        addImport("java.util.ArrayList");
                        
                        // Both collections start as empty ArrayLists. The items collection is
                        // protected and itemsToRemove is private.
                        addVariable("protected", Collection.class, items, "new ArrayList()");
                        addVariable("private", Collection.class, itemsToRemove, "new ArrayList()");

                        // The manager naming rule is the referencing table's Java name plus
                        // "Manager". The generated code obtains it through
                        // getInstance(getDBManager()).
                        String managerClass = fkTableName+"Manager";
                        String managerClassVar = fkTableVarName+"Manager";
                      
                        // Each relation contributes to the load, commit and delete bodies, then
                        // gets its own add, remove and get methods.
                        addLoadDataMO(methodLoadData, fkField, fkTableName, fkTableVarName, items,
                           itemsToRemove, managerClass, managerClassVar);
                        addCommitDataMO(methodCommitData, fkField, fkTableName, fkTableVarName, items,
                           itemsToRemove, managerClass, managerClassVar);
                        addDeleteDataMO(methodDeleteData, fkField, fkTableName, fkTableVarName, items,
                           itemsToRemove, managerClass, managerClassVar);
                      
                        addBaseForeignKeyMethodsMO(fkField, fkTableName, fkTableVarName, items,
                           itemsToRemove, managerClass, managerClassVar);

                        break;

                }
            }
        }
        
        // try to find the local foreign keys AKA ONE TO ONE
        Iterator fitr = table.getFields().iterator();
        while (fitr.hasNext()) {
            Field fkField = (Field)fitr.next();
            String fieldName = fkField.getName(true);
            
                
            // Only type 20 is handled on this table's own fields.
            switch (fkField.getForeignKeyType()) {
                case 20:
                    // The referenced table is looked up in the schema by the name stored on the
                    // field. The import below is built from that raw name, before the null check.
                    String subClassTableName = fkField.getForeignKeyTable();
                    Table subClassTable = dbSchema.getTable(subClassTableName);
                    String subClassTableVarName = formatToJavaVariable(subClassTableName);
                    
                    String newImport = packageName.substring(0, packageName.length()-table.getName(false).length()-1)+"."
                       +subClassTableName.toLowerCase()+".*";
                    addImport(newImport);
          
                    // The related object is held in a field named after the key field plus
                    // "Object".
                    String subClassVarName = fieldName+"Object";
                    
                    if (subClassTable == null)
                        throw new IllegalStateException("Cannot find one-to-one "
                            +"relation table ["+subClassTableName+"]");
                    
                    // The related object is created eagerly with its no-argument constructor, so
                    // the delegating accessors work before loadData has run.
                    addVariable("private", subClassTable.getName(true), subClassVarName, "new "+subClassTable.getName(true)+"()");
                    
                    // Adds a delegating getter and setter for every field of the referenced table
                    // except its primary key and last-modified field. The outer class exposes
                    // these values as if they were its own.
                    Iterator scItr = subClassTable.getFields().iterator();
                    while (scItr.hasNext()) {
                        Field scField = (Field)scItr.next();
                        
                        if (scField.isPrimaryKey())
                            continue;
                        
                        if (scField.isLastModifiedField())
                            continue;
                    
                        String varName = scField.getName(true);
                        String getterName = getGetterMethodName(scField.getJavaType(), varName);
                        
                        addMethod("public", scField.getJavaType(), getterName, null, null, null, 
                           "return "+subClassVarName+"."+getterName+"();");
                        
                        String setterName = getSetterMethodName(varName);
                        
                        // The setter's parameter type is the class name Util returns for the
                        // field's Java type.
                        addMethod("public", "void", setterName, new String[] { Util.getClassName(scField.getJavaType()) }, new String[] { varName }, null,
                           subClassVarName+"."+setterName+"("+scField.getName(true)+");");
                    }//while
                    
                    String managerClass = subClassTable.getName(true)+"Manager";
                    String managerClassVar = subClassTableVarName+"Manager";
                    
                    // The generated load fetches the related object with findByID, passing the
                    // value of this record's key field getter.
                    addLoadDataOO(methodLoadData, subClassVarName, 
                       getGetterMethodName(fkField.getJavaType(), fieldName), managerClass, managerClassVar);
                    
                    // The generated commit saves the related object first, then copies its ID into
                    // this record's key field.
                    addCommitDataOO(methodCommitData, subClassVarName, 
                       getSetterMethodName(fieldName));
                    
                    addDeletePostDataOO(methodDeletePostData, subClassVarName);
                    
                    break;
            }
        }
        
        // ADD LOAD DATA
        addMethod("protected", void.class, "loadData", null, null, null, 
           methodLoadData.toString());
        
        // ADD COMMIT DATA
        addMethod("protected", void.class, "commitData", null, null, null, 
           methodCommitData.toString());
        
        // deleteData must return a boolean, so "return true;" is used when no type 30 relation
        // contributed any code.
        String deleteContent = "return true;";
        if (!methodDeleteData.toString().equals(""))
           deleteContent = methodDeleteData.toString();
        
        // ADD DELETE DATA
        addMethod("protected", boolean.class, "deleteData", null, null, null, 
            deleteContent);
        
        // ADD DELETE POST DATA
        if (!methodDeletePostData.toString().equals(""))
           addMethod("protected", void.class, "deletePostData", null, null, null, 
              methodDeletePostData.toString());
    }
    
    /**
     * Generates the public child API for one referencing table. Removal moves an item from items
     * into itemsToRemove, and the generated commitData and deleteData later delete everything in
     * that collection.
     */
    private void
    addBaseForeignKeyMethodsMO(Field fkField, String fkTableName, String fkTableVarName,
       String items, String itemsToRemove, String managerClass, String managerClassVar)
    {
            
        //
        // Add record
        //
        StringBuffer addContent = new StringBuffer();
        // The generated add rejects a null child with an IllegalArgumentException that names the
        // table.
        addContent.append("if ("+fkTableVarName+" == null)\n");
        addContent.append("    throw new IllegalArgumentException(\"Invalid "+fkTableName+": \" + "+fkTableVarName+");\n");
        addContent.append("\n");
        addContent.append(items+".add("+fkTableVarName+");\n");
            
        addMethod("public", void.class, "add"+fkTableName, new String[] { fkTableName }, new String[] { fkTableVarName }, 
           null, addContent.toString());
           
        //
        // Remove record
        //
        StringBuffer removeContent = new StringBuffer();
        removeContent.append("if ("+fkTableVarName+" == null)\n");
        removeContent.append("    throw new IllegalArgumentException(\""
           +"Invalid "+fkTableName+": \" + "+fkTableVarName+");\n");
        removeContent.append("\n");
        // The generated remove fails if the child is not in items. Only a child that was actually
        // present is queued for deletion.
        removeContent.append("if (!"+items+".remove("+fkTableVarName+"))\n");        
        removeContent.append("    throw new IllegalArgumentException(\""
           +fkTableName+" not found in "+items+".\");\n");
        removeContent.append("\n");
        removeContent.append(itemsToRemove+".add("+fkTableVarName+");\n");
            
        addMethod("public", void.class, "remove"+fkTableName, 
           new String[] { fkTableName }, new String[] { fkTableVarName }, 
           null, removeContent.toString());
   
        
        //
        // Remove by ID
        //
        StringBuffer getRemoveIDContent = new StringBuffer();
        getRemoveIDContent.append("Iterator itr = "+items+".iterator();\n");
        getRemoveIDContent.append("\n");
        getRemoveIDContent.append("while (itr.hasNext()) {\n");
        getRemoveIDContent.append("    "+fkTableName+" item = ("+fkTableName+") itr.next();\n");
        getRemoveIDContent.append("\n");
        // Children are matched by comparing getID() with ==. Returning immediately after the
        // remove call stops iteration over a collection that was just modified.
        getRemoveIDContent.append("    if (item.getID() == id) {\n");
        getRemoveIDContent.append("        remove"+fkTableName+"(item);\n");
        getRemoveIDContent.append("        return;\n");
        getRemoveIDContent.append("    }\n");
        getRemoveIDContent.append("}\n");
        
        addMethod("public", "void", "remove"+fkTableName, 
           new String[] { "int" }, new String[] { "id" }, 
           null, getRemoveIDContent.toString());
   
   
        //
        // Get record
        //
        StringBuffer getContent = new StringBuffer();
        getContent.append("Iterator itr = "+items+".iterator();\n");
        getContent.append("\n");
        getContent.append("while (itr.hasNext()) {\n");
        getContent.append("    "+fkTableName+" item = ("+fkTableName+") itr.next();\n");
        getContent.append("\n");
        // Returns the child whose ID equals id, or null when none matches.
        getContent.append("    if (item.getID() == id)\n");
        getContent.append("        return item;\n");
        getContent.append("}\n");
        getContent.append("\n");
        getContent.append("return null;\n");
        
         
        addMethod("public", fkTableName, "get"+fkTableName, 
           new String[] { "int" }, new String[] { "id" }, 
           null, getContent.toString());
   
 
        //
        // Get all records
        //
        StringBuffer getAllContent = new StringBuffer();
        // Returns the live items collection cast to List, so callers see and can change the same
        // collection.
        getAllContent.append("return (List) "+items+";\n");
         
        // The method name is pluralized by appending "s", so a referencing table named Item gives
        // getAllItems.
        addMethod("public", List.class, "getAll"+fkTableName+"s", 
           null, null, 
           null, getAllContent.toString());
   
    }
    
    
   /**
    * Adds the load code for a MANY TO ONE relation.
    */   
   private void
   addLoadDataMO(StringBuffer methodLoadData, Field fkField, String fkTableName,
      String fkTableVarName, String items, String itemsToRemove, String managerClass,
      String managerClassVar)
   {
      // Each MO block declares its own manager local at the top level of loadData.
      methodLoadData.append(managerClass+" "+managerClassVar+" = "+managerClass+".getInstance(getDBManager());\n");
               
      // Replaces the items collection with findAllBy plus the key field's method-style name,
      // called with this record's ID. Unsaved additions are dropped, and itemsToRemove is left
      // untouched.
      methodLoadData.append(items+" = " + managerClassVar + ".findAllBy"
         +formatToJavaMethod(fkField.getName(true))+"(getID());\n");
   }
   
   
   /**
    * Adds the load code for a ONE TO ONE relation.
    */   
   private void
   addLoadDataOO(StringBuffer methodLoadData, String varName, String varIDGetterMethodName,
      String managerClass, String managerClassVar)
   {
      // A failed load is only printed, so the related field keeps its previous object, initially
      // the eagerly created one.
      methodLoadData.append("try {\n");
      methodLoadData.append("    "+managerClass+" "+managerClassVar+" = "+managerClass+".getInstance(getDBManager());\n");
               
      methodLoadData.append("    "+varName+" = " + managerClassVar + ".findByID(" 
         +varIDGetterMethodName+"());\n");
      methodLoadData.append("} catch (Exception e) {\n");
      methodLoadData.append("    e.printStackTrace();\n");
      methodLoadData.append("}\n");
   }

   private void
   addCommitDataOO(StringBuffer methodCommitData, String varName, String varIDSetterMethodName)
   {
      methodCommitData.append("try {\n");
      // The related object is committed before its ID is read, so the ID copied back reflects the
      // saved record.
      methodCommitData.append("    "+varName+".commit();\n");
      methodCommitData.append("    "+varIDSetterMethodName+"("+varName+".getID());\n");
      methodCommitData.append("} catch (Exception e) {\n");
      methodCommitData.append("    e.printStackTrace();\n");
      methodCommitData.append("}\n");
   }

   private void
   addDeletePostDataOO(StringBuffer deletePostData, String varName)
   {
      
      // Runs in deletePostData and deletes the related object. Failures are printed, not
      // propagated.
      deletePostData.append("try {\n");
      deletePostData.append("    "+varName+".delete();\n");
      deletePostData.append("} catch (Exception e) {\n");
      deletePostData.append("    e.printStackTrace();\n");
      deletePostData.append("}\n");
   }
   
   
   private void
   addCommitDataMO(StringBuffer methodCommitData, Field fkField, String fkTableName, 
      String fkTableVarName, String items, String itemsToRemove, String managerClass, 
      String managerClassVar)
   {
      // The manager is fetched outside the try, so a failure there escapes the generated
      // commitData.
      methodCommitData.append(managerClass+" "+managerClassVar+" = "+managerClass
         +".getInstance(getDBManager());\n");
      methodCommitData.append("try {\n");
      methodCommitData.append("    Iterator "+items+"Itr = "+items+".iterator();\n");
      methodCommitData.append("    while ("+items+"Itr.hasNext()) {\n");
      methodCommitData.append("        "+fkTableName+" "+fkTableVarName+" = ("+fkTableName+") "
         +items+"Itr.next();\n");
      methodCommitData.append("        \n");
      // A child whose key does not equal this record's ID is treated as new to this parent. It is
      // marked new through the manager, then its key is set to getID().
      methodCommitData.append("        if ("+fkTableVarName+"."
         +getGetterMethodName(fkField.getAssignedClass(), fkField.getName(true))+"() != "+
         "getID()) {\n");
      methodCommitData.append("            "+managerClassVar+".makeRecordNew("+fkTableVarName+");\n");
      methodCommitData.append("            "+fkTableVarName+"."+
         getSetterMethodName(fkField.getName(true))+"(getID());\n");
      methodCommitData.append("        }\n\n");
      // Children without a connection are attached to this record's DB manager before their
      // commit.
      methodCommitData.append("        if (!"+fkTableVarName+".isConnected())\n");
      methodCommitData.append("            "+fkTableVarName+".connect(getDBManager());\n");
      methodCommitData.append("        \n");
      methodCommitData.append("        "+fkTableVarName+".commit();\n");
      methodCommitData.append("        \n");
      methodCommitData.append("    }\n");
      methodCommitData.append("    \n");
      methodCommitData.append("    // clean-up and deleted items\n");
      // After all current children are saved, every child queued by remove is deleted.
      methodCommitData.append("    Iterator "+itemsToRemove+"Itr = "+itemsToRemove+".iterator();\n");
      methodCommitData.append("    while ("+itemsToRemove+"Itr.hasNext()) {\n");
      methodCommitData.append("        "+fkTableName+" item = ("+fkTableName+") "+itemsToRemove+"Itr.next();\n");
      methodCommitData.append("        item.delete();\n");
      methodCommitData.append("    }\n");
      methodCommitData.append("    \n");
      methodCommitData.append("} catch (Exception e) {\n");
      methodCommitData.append("    e.printStackTrace();\n");
      methodCommitData.append("}\n");
      methodCommitData.append("\n");
   }
   
   
   private void
   addDeleteDataMO(StringBuffer methodDeleteData, Field fkField, String fkTableName, 
      String fkTableVarName, String items, String itemsToRemove, String managerClass, 
      String managerClassVar)
   {
      // Deletes all current children, then all queued ones. The generated method returns true on
      // success and false if any exception is caught.
      methodDeleteData.append("try {\n");
      methodDeleteData.append("    Iterator "+items+"Itr = "+items+".iterator();\n");
      methodDeleteData.append("    while ("+items+"Itr.hasNext()) {\n");
      methodDeleteData.append("        "+fkTableName+" "+fkTableVarName+" = ("+fkTableName+") "
         +items+"Itr.next();\n");
      methodDeleteData.append("        \n");
      methodDeleteData.append("        "+fkTableVarName+".delete();\n");
      methodDeleteData.append("    }\n");
      methodDeleteData.append("    // clean-up and deleted items\n");
      methodDeleteData.append("    Iterator "+itemsToRemove+"Itr = "+itemsToRemove+".iterator();\n");
      methodDeleteData.append("    while ("+itemsToRemove+"Itr.hasNext()) {\n");
      methodDeleteData.append("        "+fkTableName+" item = ("+fkTableName+") "+itemsToRemove+"Itr.next();\n");
      methodDeleteData.append("        item.delete();\n");
      methodDeleteData.append("    }\n");
      methodDeleteData.append("    return true;\n");
      methodDeleteData.append("} catch (Exception e) {\n");
      methodDeleteData.append("    e.printStackTrace();\n");
      methodDeleteData.append("    return false;\n");
      methodDeleteData.append("}\n");
      methodDeleteData.append("\n");
   }
    
    
    
    /**
     * Builds a four-field table in memory and renders it with no schema and package "com.bla". The
     * mapping file is written and the renderer is printed.
     */
    public static void
    main(String[] args)
    {
        Table t = new Table("PO");
        
        Field f = new Field("shipToCountryID", "INTEGER");
        
        Field f2 = new Field("lastName", "VARCHAR");
        Field f3 = new Field("birthDate", "DATE");
        
        Field f4 = new Field("happy", "BIT");
        
        f2.setSize(60);
        t.addField(f);
        t.addField(f2);
        t.addField(f3);
        t.addField(f4);
        
        HibernateBaseRecordClassRenderer cr = new HibernateBaseRecordClassRenderer();
       
        cr.generateObjectCode(null, t, "com.bla", "", "", null);
        
        System.out.println(cr);
    }
    
    
};
