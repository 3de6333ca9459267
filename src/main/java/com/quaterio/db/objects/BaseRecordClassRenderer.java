/*
 * Generates the Java source of one table's record class, named after the table with BaseRecord
 * appended, and holds it in the inherited ClassRenderer. The class gets constants for the table
 * and every column, accessors, a JDOM Element constructor and toXML, value-array helpers and
 * persistence hooks. generateObjectCode walks the fields once, adding members directly and filling
 * buffers that become method bodies after the loop. addForgeignKeyData then scans the schema for
 * master-detail (30) and one-to-one (20) relations and fills loadData, commitData, deleteData and
 * deletePostData through the MO and OO helpers. Each helper appends to a buffer passed in by its
 * caller.
 */
package com.quaterio.db.objects;

import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;
import com.quaterio.util.Util;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Basic Class Generator that automatically generates the BaseRecord accessor methods
 * it based on the TableField structure
 */

public class BaseRecordClassRenderer extends ClassRenderer {

    /**
     * Schema passed to the latest generateObjectCode call; the relation code below is handed the
     * parameter directly.
     */
    private DatabaseSchema dbSchema;
	/**
	 * Start the process of building this class
	 *
	 * @param dbSchema 		table database schema descriptor
	 * @param table			table that will generate this class
	 * @param packageName	the package this class will belong to
	 * @param author		the author of this class or any other information for the class comment block
	 * @param version		version of the generated class of any other information for the class comment block
	 * @param psLog			log file to give feedback to
	 */
	public void generateObjectCode(DatabaseSchema dbSchema, Table table, String packageName, String author, String version, PrintStream psLog) {

        this.dbSchema = dbSchema;

		// The inherited reset runs first, before any header, import, constant or member for this
		// table is added.
		reset();
		
		// A null log falls back to standard output, which the main method below relies on.
		if (psLog == null)
			psLog = System.out;
		
		psLog.println("Generating BaseRecord class...");
		


		StringBuffer constructorElement = new StringBuffer();
		// This try block stays open while every field adds its setter call, and is closed after
		// the loop. In the generated Element constructor, one attribute that throws skips every
		// later field and the constructor throws IllegalArgumentException.
		constructorElement.append("try {\n");
			
		
		
		// defined the classes used to construct the constructor method and variable connects
		StringBuffer methodGetColumnNames = new StringBuffer();
		// Each buffer collects one fragment per field in field order and becomes a method body
		// after the loop. getColumnNames, getValues and setValues must stay in step, because a
		// value's array slot is its column's slot.
		StringBuffer methodSetDefaultValues = new StringBuffer();
		StringBuffer methodSetValues = new StringBuffer();
		StringBuffer methodGetValues = new StringBuffer();
		StringBuffer methodToXML = new StringBuffer();
		// The toXML body starts from an Element named by the generated TABLE constant; each field
		// then adds its own setAttribute lines.
		methodToXML.append("Element element = new Element(TABLE);\n");
		StringBuffer dtd = new StringBuffer();
		// The ATTLIST opens here; each field appends one attribute line, and the closing bracket
		// is added after the loop.
		dtd.append("<!ELEMENT " + table.getName(true) + " EMPTY>\n        " +
                "<!ATTLIST " + table.getName(true) + "\n");
			
		// Empty means no last-modified field has been seen yet; a second one makes the loop throw.
		String lastModifiedField = "";
				
		// make sure only 1 primary key is generated for the table
		boolean primaryKeyAdded = false;
		
		this.addDefaultCVSFileHeaderComment();
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		this.addDefaultClassHeaderComment(
			"Accessor class for the " + table.getName(true) + " Table.",
			"Copyright " + year + ", all rights reserved.",
			author,
			version,
			true);
		
		psLog.println("Generating package...");		
		// With a null package name, setPackageName is not called.
		if (packageName != null)
			this.setPackageName(packageName);

		psLog.println("Generating imports...");
        // These imports serve the generated bodies: SQLException for commitData, List, Date and
        // Iterator for the value and relation code, and the JDOM packages for the Element
        // constructor and toXML.
        addImport("java.sql.SQLException");
        addImport("java.util.List");
        addImport("java.util.Date");
        addImport("java.util.Iterator");
        addImport("com.quaterio.db.*");
        addImport("com.quaterio.db.objects.*");
        addImport("org.jdom.*");
        addImport("org.jdom.input.*");
        addImport("org.jdom.output.*");
				
		psLog.println("Generating class name...");
        // The class name is the table name plus BaseRecord, the same type that the generated
        // getData casts to.
        setClassHeader(getClassName(table), "BaseRecord", null);

		psLog.println("Generating constructors...");
		// add initial no constructor
		this.addDefaultConstructor();
		// The second constructor takes a RecordCore named core and declares
		// IllegalArgumentException. The Element constructor is added only after the field loop,
		// once its body is complete.
		this.addConstructor(new String[] { "RecordCore"}, new String[] { "core" }, new String[] { "IllegalArgumentException" }, null, true, false);

		psLog.println("Generating constants...");
		// TABLE holds table.getName(), which also names the Element that toXML builds.
		this.addConstant(String.class, "TABLE", table.getName());
        // Unlike TABLE, these two values are source expressions for the generated class: the hash
        // of the TABLE string and the hash of the generated class's own name.
        this.addConstant(int.class, "TABLE_ID", "TABLE.hashCode()", false);
        this.addConstant(int.class, "RECORD_TYPE", getClassName(table) + ".class.getName().hashCode()", false);

		psLog.println("Generating fields...");
		// add fields (ignoring primary key)
		List fields = table.getFields();
		// The loop index counts every field, the key included, and feeds the I_ constant below.
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);

            Class fieldType = field.getJavaType();

			boolean primaryKey = field.isPrimaryKey();


			
			// make sure there is not more than 1 primary key
			if (primaryKey && primaryKeyAdded)
				throw new IllegalStateException("Cannot have more than 1 Primary Key [" + field.getName(true) + "]");

			// Each column's C_, FULL_C_ and I_ constants all use this one formatted name. FULL_C_
			// is source text that joins TABLE, a dot and the column, so it gives PO.lastName when
			// TABLE is PO and C_ is lastName.
			String constName = formatConstant(field.getName(true));

			// column names
			this.addConstant(String.class, "C_" + constName, field.getName());
			this.addConstant(String.class, "FULL_C_" + constName, "TABLE+\".\"+C_" + constName, false);

            // The index is the field's slot in getColumnNames and getValues, which both leave the
            // primary key out: fields after the key move up by one, and the key itself gets -1.
            this.addConstant(int.class, "I_" + constName, new Integer(primaryKey ? -1 : primaryKeyAdded ? i - 1 : i), false);

            // add max length
			String fieldLengthName = constName + "_LEN";
			// A _LEN constant exists only for a positive size; otherwise fieldLengthName becomes
			// null. In main, lastName with size 60 gets one and the other fields do not.
			if (field.getSize() > 0) {
				this.addConstant(int.class, fieldLengthName, new Integer(field.getSize()));
			} else {
				fieldLengthName = null;
			}
			
			// The key is not stored in a field of its own: its setter and getter forward to the
			// superclass ID, and the setter also marks the record modified.
			if (primaryKey) {
				// make sure primary key is a INTEGER
				if (fieldType != int.class)
					throw new IllegalStateException("Primary Key MUST be a INTEGER Type [" + field.getName(true) + "]");
				
				// Set only once the key passes the type check, so any later key field fails the
				// duplicate check at the top of the loop.
				primaryKeyAdded = true;
				
				// Capitalizes only the first letter of the field name, so poID gives setPoID and
				// getPoID.
				String methodVarName = field.getName(true).substring(0,1).toUpperCase() + field.getName(true).substring(1);
				String setContent = "super.setID(" + field.getName(true) + ");\n" +
								    "setModified(true);";				
				this.addMethod("public", 
					   				"void", 
					   				"set" + methodVarName, 
					   				new String[] { Util.getClassName(fieldType) }, 
					   				new String[] { field.getName(true) }, 
					   				null, 
					   				setContent);
	
				
				String getContent = 	"return super.getID();";				
				this.addMethod("public", 
					   				Util.getClassName(fieldType), 
					   				"get" + methodVarName, 
					   				null, 
					   				null, 
					   				null, 
					   				getContent);
				
				// getIDColumnName is static and getMyIDColumnName is an instance method; both
				// return the key's C_ constant.
				String clmNameContent = "return C_" + constName + ";";
				this.addMethod("public static", 
					   				"String", 
					   				"getIDColumnName", 
					   				null, 
					   				null, 
					   				null, 
					   				clmNameContent);

				String idColumnContent = "return C_" + constName + ";";
				this.addMethod("public", 
					   				"String", 
					   				"getMyIDColumnName", 
					   				null, 
					   				null, 
					   				null, 
					   				idColumnContent);
			} else {
				// Non-key fields become class variables through addVariable, which gets the _LEN
				// constant name (or null) and the statement setModified(true);.
				this.addVariable(field.getJavaType(), field.getName(true), null, true, fieldLengthName, "setModified(true);");
			}

            // A table may have at most one last-modified field, and it must map to java.util.Date.
            if (field.isLastModifiedField()) {
                if (!lastModifiedField.equals(""))
                    throw new IllegalArgumentException("Multiple 'lastModifiedField' not allowed per table");

                if (fieldType != Date.class)
                    throw new IllegalArgumentException("'lastModifiedField' MUST be a TIMESTAMP field type [" + field.getName(true) + "]");
                lastModifiedField = field.getName(true);

                // isLastModifiedFieldUsed is generated only for tables that have such a field.
                this.addMethod("public",
                               "boolean",
                               "isLastModifiedFieldUsed",
                               null,
                               null,
                               null,
                               "return true;");

                // For a field named anything other than lastModified, setLastModified and
                // getLastModified are added and forward to that field's own setter and getter.
                if (!field.getName(true).equals("lastModified")) {
                    this.addMethod("public",
                                   "void",
                                   "setLastModified",
                                   new String[] { "java.util.Date" },
                                   new String[] { "lastModified" },
                                   null,
                                   getSetterMethodName(field.getName(true)) + "(lastModified);");
                    this.addMethod("public",
                                   "java.util.Date",
                                   "getLastModified",
                                   null,
                                   null,
                                   null,
                                   "return " + getGetterMethodName(Date.class, field.getName(true)) + "();");
                }

                // getLastModifiedColumnName returns the field's C_ constant, whatever the field is
                // called.
                this.addMethod("public",
                               "String",
                               "getLastModifiedColumnName",
                               null,
                               null,
                               null,
                               "return C_" + constName + ";");
            }

			// The key stays out of the column list. Each entry ends in a comma, which a Java array
			// initializer also accepts after its last element.
			if (!primaryKey)
				methodGetColumnNames.append("C_" + constName + ",\n");
			
			// add set default values
			if (!primaryKey) {
                Class fieldClass = fieldType;
                // formatDefaultValue turns the schema default into source text for one assignment
                // in setDefaultValues; the key gets no default.
                String defaultValue = formatDefaultValue(fieldClass, field.getDefaultValue());
                methodSetDefaultValues.append(field.getName(true)).append(" = ").append(defaultValue).append(";\n");
			}
			

			// add values for get (skip primary key) - uses the access method
			if (!primaryKey) {
				Class fieldClass = field.getJavaType();
				
				
				// getValues boxes primitive values with the class name Util gives for the field
				// type, because the array holds Objects. Other types go in as their getter returns
				// them.
				if (fieldClass.isPrimitive()) {
					// special action with INTEGER foreign keys
					if (field.getForeignKeyTable() != null && !field.getForeignKeyTable().equals("")) {
						// A primitive field with a foreign-key table maps 0 to null. Its entry
						// reads (getter() == 0 ? null : new W(getter())), where W is that class
						// name.
						String getterMethodName = getGetterMethodName(field.getJavaType(), field.getName(true)); 
						String className = Util.getClassName(Util.getClassObject(fieldClass));
						Object[] data = { className, getterMethodName };
						methodGetValues.append(MessageFormat.format("({1}() == 0 ? null : new {0}({1}())),\n", data));
					} else {
						Object[] data = {
										Util.getClassName(Util.getClassObject(fieldClass)),
										getGetterMethodName(field.getJavaType(), field.getName(true))
									};
						methodGetValues.append(MessageFormat.format("new {0}({1}()),\n", data));
					}					
				} else {
					Object[] data = {
									getGetterMethodName(field.getJavaType(), field.getName(true))
								};
					methodGetValues.append(MessageFormat.format("{0}(),\n", data));
				}
	
			}
			
			// add values for set (skip primary key) - uses the access method
			if (!primaryKey) {
				Object data[] = {
						getSetterMethodName(field.getName(true)),
						this.getObjectToPrimitiveMethod(Util.getClassObject(field.getJavaType()))
								};
				// Each non-key field adds one setter call fed by obj[i++], passed through the
				// method that getObjectToPrimitiveMethod names. Slot n therefore goes to the nth
				// non-key field, matching getValues and the I_ constants.
				methodSetValues.append(MessageFormat.format("{0}({1}(obj[i++]));\n", data));
			}
			
			// add element constructor connect to graph Element object
			if (field.getJavaType() != Date.class) {
                // The Element constructor reads each attribute named by the C_ constant. It uses
                // the matching JDOM getter for int, float, boolean, double and long, and getValue
                // for anything else. Unlike the value arrays, this includes the key field.
                String elementGetter = "getValue";
                if (field.getJavaType() == int.class) {
                    elementGetter = "getIntValue";
                } else if (field.getJavaType() == float.class) {
                    elementGetter = "getFloatValue";
                } else if (field.getJavaType() == boolean.class) {
                    elementGetter = "getBooleanValue";
                } else if (field.getJavaType() == double.class) {
                    elementGetter = "getDoubleValue";
                } else if (field.getJavaType() == long.class) {
                    elementGetter = "getLongValue";
                }
                
                constructorElement.append("            ").append(getSetterMethodName(field.getName(true))).append("(element.getAttribute(").append("C_" + constName).append(")." + elementGetter + "());\n");
			} else {
				// add date time constructor settings
                constructorElement.append("            if (element.getAttribute(").append("C_" + constName).append(").getLongValue() != 0) {\n");
                // Dates are read as milliseconds. A value of 0, which is also the DTD default,
                // sets null; any other value becomes a new Date.
                constructorElement.append("                ").append(getSetterMethodName(field.getName(true))).append("(new Date(element.getAttribute(").append("C_" + constName).append(").getLongValue()));\n");
                constructorElement.append("            } else {\n");
                constructorElement.append("                ").append(getSetterMethodName(field.getName(true))).append("(null);\n");
                constructorElement.append("            }\n");
			}


            // toXML writes int, float, double and long through the static toString of the class
            // Util names, and Strings as they are. Other primitives go through a boxed value's
            // toString, Dates as getTime() milliseconds only when not null, and any other object
            // through its own toString. The key field is written too.
            if (fieldType == int.class ||
                fieldType == float.class ||
                fieldType == double.class ||
                fieldType == long.class) {
                String toStringSeg = "";
                toStringSeg = Util.getClassName(Util.getClassObject(field.getJavaType())) + ".toString(";
                methodToXML.append("element.setAttribute(").append("C_" + constName).append(", ").append(toStringSeg).
                        append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("()));\n");

            } else if (field.getJavaType() == String.class) {
                methodToXML.append("element.setAttribute(").append("C_" + constName).append(", ").append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("());\n");
            } else if (field.getJavaType().isPrimitive()) {
                methodToXML.append("element.setAttribute(").append("C_" + constName).append(", new " + Util.getClassName(Util.getClassObject(field.getJavaType())) + "(").append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("()).toString());\n");
            } else if (field.getJavaType() == Date.class) {
                methodToXML.append("if (").append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("() != null)\n");
                methodToXML.append("    element.setAttribute(").append("C_" + constName).append(", new Long(").append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("().getTime()).toString());\n");
            } else
                methodToXML.append("element.setAttribute(").append("C_" + constName).append(", ").append(getGetterMethodName(field.getJavaType(), field.getName(true))).append("().toString());\n");

            // Numeric and Date attributes are NMTOKEN with default 0, booleans are a true/false
            // enumeration with default false, and anything else is CDATA with an empty default.
            String dtdType = " CDATA ";
            String dtdDefault = " \"\"";

            if (fieldType == int.class ||
                fieldType == float.class ||
                fieldType == double.class ||
                fieldType == long.class ||
                fieldType == Date.class) {
                dtdType = " NMTOKEN ";
                dtdDefault = " \"0\"";
            } else if (fieldType == boolean.class) {
                dtdType = " (true | false) ";
                dtdDefault = " \"false\"";
            }

            dtd.append("            ").append(field.getName(true)).append(dtdType).append(dtdDefault).append("\n");
		}
    
		// Closes the try opened before the loop; any exception from the attribute reads becomes an
		// IllegalArgumentException that carries its text.
		constructorElement.append("        } catch (Exception e) {\n");
		constructorElement.append("            throw new IllegalArgumentException(e.toString());\n");
		constructorElement.append("        }\n\n");

        // The DTD is written into the constructor body as a block comment, so it documents the
        // expected XML without becoming code.
        constructorElement.append("        // dtd \n/*\n");
        constructorElement.append("        ").append(dtd.toString());
        constructorElement.append("        >\n*/\n");
                
		// Added only now, because its body needs every field's lines from the loop.
		this.addConstructor(new String[] { "Element" }, new String[] { "element" }, new String[] { "IllegalArgumentException" }, constructorElement.toString(), false, false);
	
		psLog.println("Generating methods...");
		this.addMethod("public", 
							String.class, 
							"getTableName", 
							null, 
							null, 
							null, 
							"return TABLE;\n");
		
		// getData casts getRecordData() to this class's own type, the table name plus BaseRecord.
		String getRecordContent = "return (" + table.getName(true) + "BaseRecord) getRecordData();\n";
		this.addMethod("public", 
							table.getName(true) + "BaseRecord", 
							"getData", 
							null, 
							null, 
							null, 
							getRecordContent);
		
		// The closing brace of the initializer is appended to the buffer here; getValues below is
		// finished the same way.
		this.addMethod("public", 
							String[].class, 
							"getColumnNames", 
							null, 
							null, 
							null, 
							"return new String[] { \n" + methodGetColumnNames.append("\n};"));

		this.addMethod("public", 
				void.class, 
				"setDefaultValues", 
				null, 
				null, 
				null, 
				methodSetDefaultValues.toString());
		
		this.addMethod("public", 
							Object[].class, 
							"getValues", 
							null, 
							null, 
							null, 
							"return new Object[] { \n" + methodGetValues.append("\n};"));

        // The setter calls share one index that starts at 0, so obj must list its values in
        // getValues order.
        String protectedMethodContent =
            "int i = 0;\n" +
            methodSetValues;

		this.addMethod("protected", 
							void.class, 
							"setValues", 
							new String[] { "Object[]" }, 
							new String[] { "obj" }, 
							null, 
							protectedMethodContent);
		

		// Adds loadData, commitData and deleteData, plus deletePostData when one-to-one relations
		// exist; with a null schema it adds none.
		addForgeignKeyData(dbSchema, table, packageName);

		// connectData is generated with an empty body.
		this.addMethod("protected", 
				void.class, 
				"connectData", 
				null, 
				null, 
				null, 
				"");

		
		// toXML returns the Element after all the per-field attribute lines have run.
		this.addMethod("public", 
						"Element", 
						"toXML", 
						null, 
						null, 
						null, 
						methodToXML.toString() + "\nreturn element;");

		psLog.println("Generation complete!");
	}
	

	/**
	 * Add support for master-detail and/or one-on-one relationships
	 *
	 * @param table
	 * @param packageName
	 */
	private void addForgeignKeyData(DatabaseSchema dbSchema, Table table, String packageName) {
		// With no schema there are no relations, and the hooks keep BaseRecord's defaults.
		if (dbSchema == null)
			return;

		// Both passes below share these four buffers, so each generated body lists all
		// master-detail code first and then all one-to-one code.
		StringBuffer methodLoadData = new StringBuffer();
		StringBuffer methodCommitData = new StringBuffer();
		StringBuffer methodDeleteData = new StringBuffer();
		StringBuffer methodDeletePostData = new StringBuffer();
		
		// add entire table(s) to connect to itself (only master-detail in this table since they are 'super' functions)
		 Iterator itr = dbSchema.getTables().iterator();
		 while (itr.hasNext()) {
			 // Every table in the schema is checked, this one included, for fields whose foreign
			 // key names this table.
			 Table tmpTable = (Table) itr.next();
			 
			 // search all fields for a foreign key connection to the 'table' table
			 List fkFields = tmpTable.getForeignKeyFields(table.getName(false));
			 Iterator itrFK = fkFields.iterator();
			 while (itrFK.hasNext()) {
				 Field fkField = (Field) itrFK.next();

				 	 
				 // switch through the relationship methods (30 = master-detail)
				 switch (fkField.getForeignKeyType()) {
				 	case 30:
				 					
				 		// All member names for the relation come from the detail table's name: the
				 		// collections are its variable name plus Items and ItemsToRemove, and the
				 		// manager is its name plus Manager.
				 		String fkTableName = tmpTable.getName(true);
				 		String fkTableVarName = formatToJavaVariable(fkTableName);
				 		// The import expects packageName to end with a dot and this table's name.
				 		// That suffix is cut and the detail table's lowercase name is added, so
				 		// com.app.po with table po and detail LineItem gives com.app.lineitem.*.
				 		String newImport = packageName.substring(0, packageName.length() - table.getName(false).length() - 1) + "." + tmpTable.getName(false).toLowerCase() + ".*";
				 		String items = fkTableVarName + "Items";
				 		String itemsToRemove = fkTableVarName + "ItemsToRemove";
				 		
				 		addImport(newImport);
				 		addImport("java.util.ArrayList");
						
			 			// add initial detail item ArrayLists
						this.addVariable("protected", 
								Collection.class, 
								items,
								"new ArrayList()");

                        // The protected items collection holds the current detail records. The
                        // private itemsToRemove collection holds those removed since the last
                        // commit, and commitData deletes them.
                        this.addVariable("private",
                                         Collection.class,
                            itemsToRemove,
                            "new ArrayList()");
						
						
						String managerClass = fkTableName + "Manager";
						String managerClassVar = fkTableVarName + "Manager";
						
				 		// add load of all detail items
				 		addLoadDataMO(methodLoadData, fkField, fkTableName, fkTableVarName, items, itemsToRemove, managerClass, managerClassVar);
						
						// add commit to iterate through all detail items and save them
				 		addCommitDataMO(methodCommitData, fkField, fkTableName, fkTableVarName, items, itemsToRemove, managerClass, managerClassVar);

                        // add delete to iterate through all detail items and delete them
				 		addDeleteDataMO(methodDeleteData, fkField, fkTableName, fkTableVarName, items, itemsToRemove, managerClass, managerClassVar);
				 				
						// add validators and other helpful functions
						addBaseForeignKeyMethodsMO(fkField, fkTableName, fkTableVarName, items, itemsToRemove, managerClass, managerClassVar);

                        break;
				 	default:
					 	break;
				 }
			 }
		 }
		 
		 // add variables of all defined foreign keys (ONE-ON-ONE in this table since they are 'connector' type data)
		 Iterator fitr = table.getFields().iterator();
		 while (fitr.hasNext()) {
			 Field fkField = (Field) fitr.next();

             String fieldName = fkField.getName(true);

			 // switch through the relationship methods (20 = one-to-one)
			 switch (fkField.getForeignKeyType()) {
			 	// Each one-to-one field gets a held instance of the related table's class, created
			 	// empty, plus forwarding accessors for its fields. The related record's columns
			 	// then read like this class's own.
			 	case 20:
				 	String subClassTableName = fkField.getForeignKeyTable();
				 	Table subClassTable = dbSchema.getTable(subClassTableName);
		            // The related table must exist in the schema, or generation stops.
		            if (subClassTable == null) 
		        		throw new IllegalStateException("Cannot find one-to-one relation table [" + subClassTableName + "]");

                     String subClassTableVarName = formatToJavaVariable(subClassTableName);


                     // The same package rule applies as for master-detail: the last segment, this
                     // table's name, is swapped for the related table's lowercase name.
                     String newImport = packageName.substring(0, packageName.length() - table.getName(false).length() - 1) + "." + subClassTableName.toLowerCase() + ".*";
				 	addImport(newImport);

				 	// add variable object (with getter and setting method(s)
				 	String subClassVarName = fieldName + "Object";
					this.addVariable("private", 
										subClassTable.getName(true), 
										subClassVarName,
									"new " + subClassTable.getName(true) + "()");
					
					// add getter and setter methods of all fields of the new class
		    		Iterator scItr = subClassTable.getFields().iterator();
		    		while (scItr.hasNext()) {
		    			Field scField = (Field) scItr.next();
		              
		    			// skip primary key and last modified fields (they are handled by the subClassObject)
		    			if (scField.isPrimaryKey() || scField.isLastModifiedField())
		    				continue;
		    			
		                String varName = scField.getName(true);
		                
		                //add getter method
		                String getterName = this.getGetterMethodName(scField.getJavaType(), varName);
	                
		                // Each forward calls the accessor of the same name on the held object.
		                this.addMethod("public", 
		             					scField.getJavaType(), 
		             					getterName, 
		             					null, 
		             					null, 
		             					null, 
		             					"return " + subClassVarName + "." + getterName + "();");
		                
		                 //add setter method
		                 String setterName = this.getSetterMethodName(varName);
		                 
		                 this.addMethod("public", 
		             					"void", 
		             					setterName, 
		             					new String[] { Util.getClassName(scField.getJavaType()) }, 
		             					new String[] { varName }, 
		             					null, 
		             					subClassVarName + "." + setterName + "(" + scField.getName(true) + ");");
	
		            }

                     String managerClass = subClassTable.getName(true) + "Manager";
                     String managerClassVar = subClassTableVarName + "Manager";

		            // loadData looks the related record up by this record's foreign-key value and
		            // replaces the held object. commitData commits the held object and then copies
		            // its ID into the foreign-key field, and deletePostData deletes it.
		            addLoadDataOO(methodLoadData, subClassVarName, getGetterMethodName(fkField.getJavaType(), fieldName), managerClass, managerClassVar);
		            addCommitDataOO(methodCommitData, subClassVarName, getSetterMethodName(fieldName));
		            addDeletePostDataOO(methodDeletePostData, subClassVarName);

                    break;
			 	default:
			 		break;
			 }
		 }
		
		 this.addMethod("protected", 
	 				void.class, 
	 				"loadData", 
	 				null, 
	 				null, 
	 				null, 
	 				methodLoadData.toString());

		 // commitData declares SQLException, which the generated bodies throw with the text of any
		 // caught exception.
		 this.addMethod("protected", 
	 				void.class, 
	 				"commitData", 
	 				null, 
	 				null, 
	 				"SQLException", 
	 				methodCommitData.toString());

         // Without a master-detail relation, deleteData just returns true.
         String deleteContent = "return true;";
         if (!methodDeleteData.toString().equals(""))
             deleteContent = methodDeleteData.toString();

         this.addMethod("protected",
	 				boolean.class, 
	 				"deleteData", 
	 				null, 
	 				null, 
	 				null, 
	 				deleteContent);
		 
         // deletePostData is generated only when there is one-to-one code for it.
         if (!methodDeletePostData.toString().equals(""))
            this.addMethod("protected",
                           void.class,
                           "deletePostData",
                           null,
                           null,
                           null,
                           methodDeletePostData.toString());
	}

	/**
	 * Adds the detail-list API for one relation: add, remove by object, remove by id, get by id
	 * and getAll. All of them work on the items collection, and remove also queues the item into
	 * itemsToRemove.
	 */
	private void addBaseForeignKeyMethodsMO(Field fkField, String fkTableName, String fkTableVarName, String items, String itemsToRemove, String managerClass, String managerClassVar) {
		// add APPEND method
		StringBuffer addContent = new StringBuffer();
		// Adding null is refused with IllegalArgumentException; add makes no duplicate check.
		addContent.append("if (" + fkTableVarName + " == null)\n");
		addContent.append("    throw new IllegalArgumentException(\"Invalid " + fkTableName + ": \" + " + fkTableVarName + ");\n");
		addContent.append("\n");
		addContent.append(items + ".add(" + fkTableVarName + ");\n");
		this.addMethod("public", 
						void.class, 
						"add" + fkTableName, 
						new String[] { fkTableName }, 
						new String[] { fkTableVarName }, 
						null, 
						addContent.toString());

		
		// add REMOVE method
		StringBuffer removeContent = new StringBuffer();
		removeContent.append("if (" + fkTableVarName + " == null)\n");
		removeContent.append("    throw new IllegalArgumentException(\"Invalid " + fkTableName + ": \" + " + fkTableVarName + ");\n");
		removeContent.append("\n");
		// An item that is not in the list is refused. A found item moves to itemsToRemove, so the
		// next commitData deletes it.
		removeContent.append("if (!" + items + ".remove(" + fkTableVarName + "))\n");
		removeContent.append("    throw new IllegalArgumentException(\"" + fkTableName + " not found in " + items + ".\");\n");
		removeContent.append("\n");
		removeContent.append(itemsToRemove + ".add(" + fkTableVarName + ");\n");
		this.addMethod("public", 
						void.class, 
						"remove" + fkTableName, 
						new String[] { fkTableName }, 
						new String[] { fkTableVarName }, 
						null, 
						removeContent.toString());

		
		// add REMOVE method using ID
		StringBuffer getRemoveIDContent = new StringBuffer();
		// Removes only the first item whose getID() equals id, through the object remove above; an
		// unmatched id does nothing.
		getRemoveIDContent.append("Iterator itr = " + items + ".iterator();\n");
		getRemoveIDContent.append("\n");
		getRemoveIDContent.append("while (itr.hasNext()) {\n");
		getRemoveIDContent.append("    " + fkTableName + " item = (" + fkTableName + ") itr.next();\n");
		getRemoveIDContent.append("\n");
		getRemoveIDContent.append("    if (item.getID() == id) {\n");
		getRemoveIDContent.append("        remove" + fkTableName + "(item);\n");
		getRemoveIDContent.append("        return;\n");
		getRemoveIDContent.append("    }\n");
		getRemoveIDContent.append("}\n");
		this.addMethod("public", 
						"void", 
						"remove" + fkTableName, 
						new String[] { "int" }, 
						new String[] { "id" }, 
						null, 
						getRemoveIDContent.toString());

		
		// add GET method using ID
		StringBuffer getContent = new StringBuffer();
		// Returns the first item with a matching ID, or null when none matches.
		getContent.append("Iterator itr = " + items + ".iterator();\n");
		getContent.append("\n");
		getContent.append("while (itr.hasNext()) {\n");
		getContent.append("    " + fkTableName + " item = (" + fkTableName + ") itr.next();\n");
		getContent.append("\n");
		getContent.append("    if (item.getID() == id)\n");
		getContent.append("        return item;\n");
		getContent.append("}\n");
		getContent.append("\n");
		getContent.append("return null;\n");
		this.addMethod("public", 
						fkTableName, 
						"get" + fkTableName, 
						new String[] { "int" }, 
						new String[] { "id" }, 
						null, 
						getContent.toString());
		
		
		// add GET ALL method
		StringBuffer getAllContent = new StringBuffer();
		// Returns the collection itself, cast to List, under a plural name such as getAllLineItems
		// for LineItem.
		getAllContent.append("return (List) " + items + ";\n");
		this.addMethod("public", 
						List.class, 
						"getAll" + fkTableName + "s", 
						null, 
						null, 
						null, 
						getAllContent.toString());
	}
	
	
	
	/**
	 * loadData replaces items with the manager's findAllBy result for the foreign-key field,
	 * queried with this record's ID. The manager comes from getInstance(getDBManager()).
	 */
	private void addLoadDataMO(StringBuffer methodLoadData, Field fkField, String fkTableName, String fkTableVarName, String items, String itemsToRemove, String managerClass, String managerClassVar) {
		
		methodLoadData.append(managerClass + " " + managerClassVar + " = " + managerClass + ".getInstance(getDBManager());\n");
 		methodLoadData.append(items + " = " + managerClassVar + ".findAllBy" + formatToJavaMethod(fkField.getName(true)) + "(getID());\n");
	}

	private void addLoadDataOO(StringBuffer methodLoadData, String varName, String varIDGetterMethodName, String managerClass, String managerClassVar) {
		// Any failure in the one-to-one load is printed and swallowed, and the held object is not
		// replaced.
		methodLoadData.append("try {\n");
		methodLoadData.append("    " + managerClass + " " + managerClassVar + " = " + managerClass + ".getInstance(getDBManager());\n");
		methodLoadData.append("    " + varName + " = " + managerClassVar + ".findByID(" + varIDGetterMethodName + "());\n");
        methodLoadData.append("} catch (Exception e) {\n");
        methodLoadData.append("    e.printStackTrace();\n");
        methodLoadData.append("}\n");
	}

	private void addCommitDataOO(StringBuffer methodCommitData, String varName, String varIDSetterMethodName) {
		methodCommitData.append("try {\n");

		// The related record is committed before its ID is copied, so the foreign key gets
		// whatever ID the commit leaves on it.
		methodCommitData.append("    " + varName + ".commit();\n");
		methodCommitData.append("    " + varIDSetterMethodName + "(" + varName + ".getID());\n");

        methodCommitData.append("} catch (Exception e) {\n");
        methodCommitData.append("    throw new SQLException(e.toString());\n");
        methodCommitData.append("}\n");
	}


    private void addDeletePostDataOO(StringBuffer deletePostData, String varName) {
		// Delete errors are printed, not thrown.
		deletePostData.append("try {\n");

		deletePostData.append("    " + varName + ".delete();\n");

        deletePostData.append("} catch (Exception e) {\n");
        deletePostData.append("    e.printStackTrace();\n");
        deletePostData.append("}\n");
	}

    private void addCommitDataMO(StringBuffer methodCommitData, Field fkField, String fkTableName, String fkTableVarName, String items, String itemsToRemove, String managerClass, String managerClassVar) {
		// One manager instance serves the whole loop; each detail is committed only after its
		// foreign key points at this record.
		methodCommitData.append(managerClass + " " + managerClassVar + " = " + managerClass + ".getInstance(getDBManager());\n");
		methodCommitData.append("try {\n");
		methodCommitData.append("    Iterator " + items + "Itr = " + items + ".iterator();\n");
		methodCommitData.append("    while (" + items + "Itr.hasNext()) {\n");
		methodCommitData.append("        " + fkTableName + " " + fkTableVarName + " = (" + fkTableName + ") " + items + "Itr.next();\n");
		methodCommitData.append("        \n");
		// A detail whose foreign key differs from this record's ID, such as one just added or
		// taken from another master, goes through the manager's makeRecordNew. It then gets this
		// ID before it is committed.
		methodCommitData.append("        if (" + fkTableVarName + "." + getGetterMethodName(fkField.getAssignedClass(), fkField.getName(true)) + "() != getID()) {\n");
		methodCommitData.append("            " + managerClassVar + ".makeRecordNew(" + fkTableVarName + ");\n");
		methodCommitData.append("            " + fkTableVarName + "." + getSetterMethodName(fkField.getName(true)) + "(getID());\n");
		methodCommitData.append("        }\n\n");
		
		// A detail with no connection is first connected to this record's database manager.
		methodCommitData.append("        if (!" + fkTableVarName + ".isConnected())\n");
		methodCommitData.append("            " + fkTableVarName + ".connect(getDBManager());\n");
		methodCommitData.append("        \n");
		methodCommitData.append("        " + fkTableVarName + ".commit();\n");
		methodCommitData.append("        \n");
		methodCommitData.append("    }\n");
		methodCommitData.append("    \n");
		methodCommitData.append("    // clean-up and deleted items\n");
		// Queued removals are deleted only after every current item has been committed. Any
		// exception stops the loop and is thrown on as an SQLException.
		methodCommitData.append("    Iterator " + itemsToRemove + "Itr = " + itemsToRemove + ".iterator();\n");
		methodCommitData.append("    while (" + itemsToRemove + "Itr.hasNext()) {\n");
		methodCommitData.append("        " + fkTableName + " item = (" + fkTableName + ") " + itemsToRemove + "Itr.next();\n");
		methodCommitData.append("        item.delete();\n");
		methodCommitData.append("    }\n");
		methodCommitData.append("    \n");
		methodCommitData.append("} catch (Exception e) {\n");
		methodCommitData.append("    throw new SQLException(e.toString());\n");
		methodCommitData.append("}\n");
		methodCommitData.append("\n");
	}

    private void addDeleteDataMO(StringBuffer methodDeleteData, Field fkField, String fkTableName, String fkTableVarName, String items, String itemsToRemove, String managerClass, String managerClassVar) {
		// deleteData deletes every current detail and then every queued removal. It returns true
		// on success, and on an exception it prints it and returns false.
		methodDeleteData.append("try {\n");
		methodDeleteData.append("    Iterator " + items + "Itr = " + items + ".iterator();\n");
		methodDeleteData.append("    while (" + items + "Itr.hasNext()) {\n");
		methodDeleteData.append("        " + fkTableName + " " + fkTableVarName + " = (" + fkTableName + ") " + items + "Itr.next();\n");
		methodDeleteData.append("        \n");
		methodDeleteData.append("        " + fkTableVarName + ".delete();\n");
		methodDeleteData.append("    }\n");

        methodDeleteData.append("    // clean-up and deleted items\n");
		methodDeleteData.append("    Iterator " + itemsToRemove + "Itr = " + itemsToRemove + ".iterator();\n");
		methodDeleteData.append("    while (" + itemsToRemove + "Itr.hasNext()) {\n");
		methodDeleteData.append("        " + fkTableName + " item = (" + fkTableName + ") " + itemsToRemove + "Itr.next();\n");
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
	 * Get the name of this class from a table name
	 *
	 * @param table
	 * @return
	 */	
	public String getClassName(Table table) {
		// setClassHeader and the generated getData cast both use this name.
		return table.getName(true) + "BaseRecord";
	}
	
	
	/**
	 * Builds a four-column table PO with no key and no schema, so no relation code is added, and
	 * prints the renderer.
	 */
	public static void main(String[] args) {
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
		
		BaseRecordClassRenderer cr = new BaseRecordClassRenderer();
		cr.generateObjectCode(null, t, "com.bla", "", "", null);
		System.out.println(cr);
		
	}
}
