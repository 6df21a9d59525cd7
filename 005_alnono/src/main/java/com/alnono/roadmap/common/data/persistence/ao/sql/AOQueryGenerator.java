/*
 * Builds a SQL string through chained calls, turning registered table aliases and entity getter
 * names into quoted database identifiers via the Active Objects entity manager's name converters.
 * It also collects bind values by position for a later prepared statement. Callers first register
 * entity classes under aliases with withTable, then append keywords, tables, columns, operators
 * and values in query order. Each value method writes a ? placeholder and records its value in one
 * of four typed maps keyed by the shared paramCounter, while the lastCol flag decides whether the
 * next column needs a comma. generateStatement finally prepares the accumulated text on a
 * connection and binds every recorded value at its index.
 */
package com.alnono.roadmap.common.data.persistence.ao.sql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses can override the protected hooks (quote, appendNonMethodField,
 * appendBooleanOrAggregation, getOperand, inInternal) to change how those fragments are written.
 */
public abstract class AOQueryGenerator
{

    /**
     * Lets a caller write the left-hand side of an IN clause into a separate generator that has
     * this one's alias registrations; getOperand takes that generator's SQL text and inlines it
     * before IN.
     */
    public interface InOperandCallback
    {

        void generateOperand ( AOQueryGenerator generator );

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AOQueryGenerator.class);

    private final EntityManager manager;

    private final ActiveObjectsUtilities activeObjectsUtilities;

    private final Map<String, Class<?>> tableAliases;

    private final Connection connection;

    /**
     * Not final because replace swaps in a new builder holding the rewritten text.
     */
    protected StringBuilder query;

    /**
     * True right after a column was written, so the next column call prefixes ", "; keyword,
     * table, raw and value appends reset it to false.
     */
    protected boolean lastCol = false;

    /**
     * Identifier quote characters reported by the JDBC driver and wrapped around every identifier
     * by quote; a driver without identifier quoting reports a single space.
     */
    private final String quoteString;

    /**
     * When the database stores unquoted identifiers in upper case, quote upper-cases names so
     * quoted identifiers match the stored form.
     */
    private final boolean upperCaseIdentifiers;

    /**
     * Schema prefix for table names, or null when the provider reports none or a blank one.
     */
    private final String schema;

    /**
     * Next JDBC parameter index, starting at 1 as JDBC requires; each placeholder takes the
     * current value and then increments it, so indices follow the order in which values are
     * appended.
     */
    private int paramCounter = 1;

    /**
     * The four maps hold bound values by parameter index; because every index is taken from
     * paramCounter and then incremented, an index appears in only one map.
     */
    private final Map<Integer, String> paramsString = Maps.newHashMap();

    private final Map<Integer, Integer> paramsInteger = Maps.newHashMap();

    private final Map<Integer, Long> paramsLong = Maps.newHashMap();

    private final Map<Integer, Double> paramsDouble = Maps.newHashMap();

    /**
     * Used for numeric IN lists: each string is parsed with Integer.parseInt as it is bound, so a
     * non-integer or out-of-int-range value throws NumberFormatException.
     */
    IParameterAddCallback INTEGER_CALLBACK = new IParameterAddCallback() {

        @Override
        public void addToParameterMap ( int counter, String value )
        {
            paramsInteger.put(counter, Integer.parseInt(value));
        }
    };

    /**
     * Stores IN-list values unchanged as string parameters.
     */
    IParameterAddCallback STRING_CALLBACK = new IParameterAddCallback() {

        @Override
        public void addToParameterMap ( int counter, String value )
        {
            paramsString.put(counter, value);
        }
    };

    /**
     * Reads the driver metadata once, so quoting behaviour is fixed for this generator's lifetime;
     * the connection is kept for creating operand generators in getOperand.
     */
    protected AOQueryGenerator ( Connection connection, ActiveObjectsUtilities activeObjectsUtilities )
        throws SQLException
    {
        this.connection = connection;
        this.activeObjectsUtilities = activeObjectsUtilities;
        manager = activeObjectsUtilities.getAccessor().getEntityManager();
        final DatabaseMetaData meta = connection.getMetaData();

        quoteString = meta.getIdentifierQuoteString();
        upperCaseIdentifiers = meta.storesUpperCaseIdentifiers();
        query = new StringBuilder();

        tableAliases = Maps.newHashMap();

        // only use the schema configured in the entity manager if it is a non-empty string.
        final String schema = manager.getProvider().getSchema();
        // A schema such as "  " trims to empty and is treated as absent, so table names get no
        // prefix.
        if (schema != null && !"".equals(schema.trim()))
        {
            this.schema = schema;
        } else
        {
            this.schema = null;
        }
    }

    /**
     * Lets callers force or suppress the comma before the next column, for example after writing
     * column text through raw, which clears the flag.
     */
    public void setLastCol ( boolean lastOperationWasColumn )
    {
        lastCol = lastOperationWasColumn;
    }

    public String getSql ()
    {
        return query.toString();
    }

    /**
     * Returns null when nothing is bound; otherwise one line per index with a padded type tag,
     * tab, index, tab and value, for logging.
     */
    public String getParameterAsReadableString ()
    {

        if (paramsString.size() == 0 && paramsInteger.size() == 0 && paramsDouble.size() == 0
            && paramsLong.size() == 0)
        {
            return null;
        }

        final StringBuilder retVal = new StringBuilder();
        retVal.append("Parameters: \r\n");

        // Iterates up to paramCounter inclusive; an index absent from all maps simply adds no
        // line.
        for ( int i = 1; i <= paramCounter; i++ )
        {

            if (paramsString.containsKey(i))
            {
                retVal.append("[STRING ]\t" + i + "\t" + paramsString.get(i) + "\r\n");
            }

            if (paramsInteger.containsKey(i))
            {
                retVal.append("[INTEGER]\t" + i + "\t" + paramsInteger.get(i) + "\r\n");
            }

            if (paramsLong.containsKey(i))
            {
                retVal.append("[LONG   ]\t" + i + "\t" + paramsLong.get(i) + "\r\n");
            }

            if (paramsDouble.containsKey(i))
            {
                retVal.append("[DOUBLE ]\t" + i + "\t" + paramsDouble.get(i) + "\r\n");
            }
        }

        return retVal.toString();
    }

    /**
     * The statement is prepared on the passed connection, not the constructor's; idParams, when
     * given, names the generated key columns the driver should return.
     */
    public PreparedStatement generateStatement ( Connection connection, String... idParams )
        throws SQLException
    {
        PreparedStatement statement;

        if (idParams.length > 0)
        {
            statement = connection.prepareStatement(query.toString(), idParams);
        } else
        {
            statement = connection.prepareStatement(query.toString());
        }

        // Binding order across maps does not matter because each value is set by its own index.
        for ( final Integer paramNr : paramsString.keySet() )
        {
            statement.setString(paramNr, paramsString.get(paramNr));
        }
        for ( final Integer paramNr : paramsInteger.keySet() )
        {
            statement.setInt(paramNr, paramsInteger.get(paramNr));
        }
        for ( final Integer paramNr : paramsLong.keySet() )
        {
            statement.setLong(paramNr, paramsLong.get(paramNr));
        }
        for ( final Integer paramNr : paramsDouble.keySet() )
        {
            statement.setDouble(paramNr, paramsDouble.get(paramNr));
        }

        return statement;
    }

    /**
     * Must be called before any method that resolves this alias; reusing an alias replaces the
     * earlier class.
     */
    public AOQueryGenerator withTable ( Class<?> table, String alias )
    {
        tableAliases.put(alias, table);
        return this;
    }

    /**
     * E.g. from("a", "b") writes FROM <table of a> a ,<table of b> b with each table name quoted
     * and followed by a space.
     */
    public AOQueryGenerator from ( String... alii )
    {
        query.append("FROM ");
        for ( int i = 0; i < alii.length; i++ )
        {
            table(alii[i]);
            if (i < alii.length - 1)
            {
                query.append(",");
            }
        }
        lastCol = false;
        return this;
    }

    /**
     * Keyword methods append the word plus a trailing space and clear lastCol, so a column written
     * next starts without a comma.
     */
    public AOQueryGenerator where ()
    {
        appendBaseString("WHERE");
        return this;
    }

    public AOQueryGenerator select ()
    {
        appendBaseString("SELECT");
        return this;
    }

    public AOQueryGenerator distinct ()
    {
        appendBaseString("DISTINCT");
        return this;
    }

    public AOQueryGenerator update ()
    {
        appendBaseString("UPDATE");
        return this;
    }

    public AOQueryGenerator deleteFrom ()
    {
        appendBaseString("DELETE FROM");
        return this;
    }

    public AOQueryGenerator insert ()
    {
        appendBaseString("INSERT INTO");
        return this;
    }

    public AOQueryGenerator set ()
    {
        appendBaseString("SET");
        return this;
    }

    public AOQueryGenerator orderBy ()
    {
        appendBaseString("ORDER BY");
        return this;
    }

    public AOQueryGenerator groupBy ()
    {
        appendBaseString("GROUP BY");
        return this;
    }

    public AOQueryGenerator desc ()
    {
        return raw("DESC");
    }

    public AOQueryGenerator table ( String tableAlias )
    {
        return table(tableAlias, true);
    }

    public AOQueryGenerator tableNoAlias ( String tableAlias )
    {
        return table(tableAlias, false);
    }

    /**
     * Writes the quoted, optionally schema-qualified table name for the alias; with useAlias the
     * alias and a space follow, otherwise only the name.
     */
    private AOQueryGenerator table ( String tableAlias, boolean useAlias )
    {
        appendParameter(tableAliases.get(tableAlias));
        if (useAlias)
        {
            appendTableAlias(tableAlias);
            query.append(" ");
        }
        lastCol = false;
        return this;
    }

    /**
     * Column without the alias prefix; fk is resolved as a getter on the aliased entity.
     */
    public AOQueryGenerator colNoAlias ( String tableAlias, String fk )
    {
        return col(tableAlias, fk, true, false);

    }

    private AOQueryGenerator colNoAlias ( String tableAlias, String fk, boolean dynamicKey )
    {
        return col(tableAlias, fk, dynamicKey, false);

    }

    /**
     * Writes alias."ID_OTHER" as a literal column name, quoted and upper-cased when required,
     * without any method lookup.
     */
    public AOQueryGenerator colId ( String tableAlias )
    {
        return col(tableAlias, "ID_OTHER", false);
    }

    public AOQueryGenerator colIdNoAlias ( String tableAlias )
    {
        return colNoAlias(tableAlias, "ID_OTHER", false);
    }

    public AOQueryGenerator colPolyType ( String tableAlias, String fk )
    {
        return colPolyType(tableAlias, fk, true);
    }

    public AOQueryGenerator colPolyTypeNoAlias ( String tableAlias, String fk )
    {
        return colPolyType(tableAlias, fk, false);

    }

    /**
     * Resolves fk to a getter the same way col does, but writes the entity manager's polymorphic
     * type column name for that getter instead of its field name.
     */
    private AOQueryGenerator colPolyType ( String tableAlias, String fk, boolean alias )
    {
        if (lastCol)
        {
            query.append(", ");
        }
        final Class<?> table = tableAliases.get(tableAlias);
        Method method = getMethod(table, fk);

        // A getter that cannot be found ends query building with a RuntimeException naming fk and
        // the entity's simple name.
        if (method == null)
        {
            throw new RuntimeException(String.format(
                "Failed to build query. Method '%s' not found on table '%s' ",
                fk,
                table.getSimpleName()
                                                    ));
        }

        final String polyTypeName = manager.getFieldNameConverter().getPolyTypeName(method);
        if (alias)
        {
            appendTableAlias(tableAlias);
            query.append(".");
        }
        query.append(quote(polyTypeName));

        lastCol = true;
        return this;
    }

    public AOQueryGenerator col ( String tableAlias, String fk )
    {
        return col(tableAlias, fk, true);
    }

    public AOQueryGenerator col ( String tableAlias, String fk, boolean dynamicKey )
    {
        return col(tableAlias, fk, dynamicKey, true);
    }

    /**
     * With dynamicKey true, fk is a getter name or fragment resolved through getMethod and the
     * field name converter; with false it is quoted as a literal column name. E.g. if the entity
     * for alias t has getSummary, col("t", "summary") writes t. followed by the converted, quoted
     * field name and a space.
     */
    public AOQueryGenerator col ( String tableAlias, String fk, boolean dynamicKey, boolean useAlias )
    {

        if (lastCol)
        {
            query.append(", ");
        }
        if (useAlias)
        {
            appendTableAlias(tableAlias);
            query.append(".");
        }
        appendColParamter(tableAlias, fk, dynamicKey);

        lastCol = true;
        return this;
    }

    public AOQueryGenerator appendTableAlias ( String tableAlias )
    {
        query.append(tableAlias);
        return this;
    }

    /**
     * Writes coalesce(alias.column ,altValue) with altValue inserted verbatim, so it must already
     * be valid SQL; the column is always resolved as a getter.
     */
    public AOQueryGenerator colCoalesce ( String tableAlias, String fk, String altValue )
    {
        if (lastCol)
        {
            query.append(", ");
        }
        query.append("coalesce(");
        appendTableAlias(tableAlias);
        query.append(".");
        appendColParamter(tableAlias, fk, true);
        query.append("," + altValue + ")");

        lastCol = true;
        return this;
    }

    /**
     * The fallback is another aliased column, and a space follows the closing parenthesis, unlike
     * the literal overload.
     */
    public AOQueryGenerator colCoalesce ( String tableAlias,
                                          String fk,
                                          boolean dynamicKey,
                                          String altTableAlias,
                                          String altFK,
                                          boolean altDynamicKey )
    {
        if (lastCol)
        {
            query.append(", ");
        }
        query.append("coalesce(");
        appendTableAlias(tableAlias);
        query.append(".");

        appendColParamter(tableAlias, fk, dynamicKey);

        query.append(",");
        query.append(altTableAlias);
        query.append(".");
        appendColParamter(altTableAlias, altFK, altDynamicKey);
        query.append(") ");

        lastCol = true;
        return this;
    }

    /**
     * adds a boolean aggregation column to the query. This type of aggregation allows to evaluate the boolean
     * expressions form joined rows as one boolean value (via OR-logic) on specific aggregation conditions such as group
     * by.
     * @param tableAlias the table that contains the boolean column
     * @param fk the boolean column to include in the aggregation
     * @return this AOQueryGenerator
     */
    public AOQueryGenerator colBooleanOrAggregation ( String tableAlias, String fk )
    {
        if (lastCol)
        {
            query.append(", ");
        }
        appendBooleanOrAggregation(tableAlias, fk);
        lastCol = true;
        return this;
    }

    /**
     * appends a boolean OR-aggregation on the boolean value column of the specified table and field name
     * @param tableAlias the alias of the table to aggregate across
     * @param fk the field containing the boolean column to aggregate
     */
    protected void appendBooleanOrAggregation ( String tableAlias, String fk )
    {
        // MAX over the boolean column yields true when any grouped row is true, which is how the
        // OR is expressed.
        query.append("MAX(");
        appendTableAlias(tableAlias);
        query.append(".");
        appendColParamter(tableAlias, fk, true);
        query.append(")");
    }

    /**
     * Tries an exact public no-arg method named fk first; otherwise picks the shortest-named
     * public get/is method whose name contains fk case-insensitively. E.g. fk "name" with getName
     * and getDisplayName picks getName (7 < 14 characters). On equal lengths the first found in
     * getMethods order wins, and that order is unspecified. Returns null when nothing matches.
     */
    private static Method getMethod ( final Class<?> table, String fk )
    {
        Method method = null;
        try
        {
            method = table.getMethod(fk);
        } catch (NoSuchMethodException ex)
        {
            LOGGER.debug("method not found - search for similars");
            int shortestMatchedMethod = Integer.MAX_VALUE;
            for ( Method m : table.getMethods() )
            {
                if ((m.getName().startsWith("get") || m.getName().startsWith("is"))
                    && m.getName().toLowerCase().contains(fk.toLowerCase()))
                {
                    int methodLength = m.getName().length();
                    if (methodLength < shortestMatchedMethod)
                    {
                        method = m;
                        shortestMatchedMethod = methodLength;
                    }
                }
            }
        }
        return method;
    }

    /**
     * Looks up the entity class for the alias; with dynamicKey the column name comes from the
     * matched getter, otherwise fk goes to appendNonMethodField.
     */
    public AOQueryGenerator appendColParamter ( String tableAlias, String fk, boolean dynamicKey )
    {
        final Class<?> table = tableAliases.get(tableAlias);
        if (dynamicKey)
        {
            final Method method = getMethod(table, fk);

            if (method == null)
            {
                throw new RuntimeException(String.format(
                    "Failed to build query. Method '%s' not found on table '%s' ",
                    fk,
                    table.getSimpleName()
                                                        ));
            }

            appendParameter(method);
        } else
        {
            appendNonMethodField(fk);
        }
        return this;
    }

    /**
     * Hook for literal column names; by default fk is quoted like any other identifier.
     */
    protected void appendNonMethodField ( String fk )
    {
        appendParameter(fk);
    }

    public AOQueryGenerator leftJoin ()
    {
        appendBaseString("LEFT JOIN");
        return this;
    }

    public AOQueryGenerator union ()
    {
        appendBaseString("UNION");
        return this;
    }

    public AOQueryGenerator on ()
    {
        appendBaseString("ON");
        return this;
    }

    /**
     * Writes only the function name and a space; the caller must append the parenthesised
     * argument.
     */
    public AOQueryGenerator lowerCase ()
    {
        return raw("LCASE");
    }

    public AOQueryGenerator nullValue ()
    {
        return raw("NULL");
    }

    /**
     * Identical output to nullValue in this class.
     */
    public AOQueryGenerator nullValueAsInt ()
    {
        return nullValue();
    }

    /**
     * Identical to col in this class; no cast is written.
     */
    public AOQueryGenerator colAsInt ( String tableAlias, String col )
    {
        return col(tableAlias, col);
    }

    public AOQueryGenerator colAsInt ( String tableAlias, String col, boolean dynamic )
    {
        return col(tableAlias, col, dynamic);
    }

    /**
     * Writes one ? per value separated by ", " and hands each value with its index to the
     * callback. E.g. ["a", "b"] with paramCounter at 3 writes "?, ?" and records indices 3 and 4.
     * An empty collection writes nothing.
     */
    protected void addParameterList ( Collection<String> values, IParameterAddCallback callback )
    {
        boolean appendComma = false;

        for ( final String value : values )
        {
            if (appendComma)
            {
                query.append(", ");
            } else
            {
                appendComma = true;
            }
            query.append("?");
            callback.addToParameterMap(paramCounter, value);
            paramCounter++;
        }
    }

    public AOQueryGenerator inNumeric ( InOperandCallback operandCallback, Collection<String> values )
        throws SQLException
    {
        return inInternal(operandCallback, values, INTEGER_CALLBACK);
    }

    /**
     * Converts to decimal strings to reuse the string-based path, which parses them back to ints.
     */
    public AOQueryGenerator inIntegers ( InOperandCallback operandCallback, Collection<Integer> values )
        throws SQLException
    {
        final List<String> stringVals = Lists.newArrayList();
        for ( final Integer val : values )
        {
            stringVals.add(String.valueOf(val));
        }
        return inInternal(operandCallback, stringVals, INTEGER_CALLBACK);
    }

    public AOQueryGenerator in ( InOperandCallback operandCallback, Collection<String> values )
        throws SQLException
    {
        return inInternal(operandCallback, values, STRING_CALLBACK);
    }

    /**
     * The fresh generator gets the same alias registrations, so the callback can resolve columns;
     * only its text is returned, and parameters recorded in it are not carried over.
     */
    protected String getOperand ( InOperandCallback operandCallback )
        throws SQLException
    {
        final AOQueryGenerator generator = AOQueryGeneratorFactory.create(connection, activeObjectsUtilities);
        for ( final Map.Entry<String, Class<?>> entry : tableAliases.entrySet() )
        {
            generator.withTable(entry.getValue(), entry.getKey());
        }
        operandCallback.generateOperand(generator);
        return generator.getSql();
    }

    /**
     * Produces <operand>IN (?, ?) ; the operand text usually ends in a space because identifier
     * appends always add one.
     */
    protected AOQueryGenerator inInternal ( InOperandCallback operandCallback,
                                            Collection<String> values,
                                            IParameterAddCallback callback )
        throws SQLException
    {

        query.append(getOperand(operandCallback));

        query.append("IN (");
        addParameterList(values, callback);
        query.append(") ");

        lastCol = false;
        return this;
    }

    /**
     * Wraps the value in % on both sides for a contains match; % or _ inside value still act as
     * wildcards.
     */
    public AOQueryGenerator like ( String value )
    {
        query.append("LIKE ? ");
        paramsString.put(paramCounter++, "%" + value + "%");
        lastCol = false;
        return this;
    }

    /**
     * No space follows the ?, unlike like, so the next fragment must supply its own separator.
     */
    public AOQueryGenerator startsWith ( String value )
    {
        query.append("LIKE ?");
        paramsString.put(paramCounter++, value + "%");
        lastCol = false;
        return this;
    }

    /**
     * Writes NOT LIKE ? with the same contains pattern.
     */
    public AOQueryGenerator notLike ( String value )
    {
        raw("NOT");
        return like(value);
    }

    public AOQueryGenerator and ()
    {
        appendBaseString("AND");
        return this;
    }

    public AOQueryGenerator or ()
    {
        appendBaseString("OR");
        return this;
    }

    public AOQueryGenerator eq ()
    {
        appendBaseString("=");
        return this;
    }

    public AOQueryGenerator neq ()
    {
        appendBaseString("!=");
        return this;
    }

    public AOQueryGenerator neqAlt ()
    {
        appendBaseString("<>");
        return this;
    }

    public AOQueryGenerator gt ()
    {
        appendBaseString(">");
        return this;
    }

    public AOQueryGenerator gte ()
    {
        appendBaseString(">=");
        return this;
    }

    public AOQueryGenerator lt ()
    {
        appendBaseString("<");
        return this;
    }

    public AOQueryGenerator isNull ()
    {
        appendBaseString("IS NULL");
        return this;
    }

    public AOQueryGenerator isNotNull ()
    {
        appendBaseString("IS NOT NULL");
        return this;
    }

    /**
     * Inserts text verbatim via String.valueOf, so null becomes the word null and Booleans become
     * true or false.
     */
    public AOQueryGenerator raw ( Object s )
    {
        return raw(s, true);
    }

    public AOQueryGenerator raw ( Object s, boolean addSpacing )
    {
        appendBaseString(String.valueOf(s), addSpacing);
        return this;
    }

    /**
     * Null writes a literal null instead of binding, so only non-null values consume a parameter
     * index.
     */
    public AOQueryGenerator str ( Object s )
    {
        if (s == null)
        {
            return raw("null");
        }
        paramsString.put(paramCounter++, String.valueOf(s));
        return raw("?");
    }

    /**
     * Wraps the value as an identifier using the driver's quote string, not as a string literal,
     * upper-cased when identifiers are.
     */
    public AOQueryGenerator quoted ( Object s )
    {
        if (s == null)
        {
            return raw("null");
        }
        return raw(quote(String.valueOf(s)));
    }

    /**
     * Writes true, false or null as plain text rather than binding a parameter.
     */
    public AOQueryGenerator bool ( Boolean b )
    {
        return raw(b);
    }

    /**
     * Each numeric overload binds into its own typed map so generateStatement calls the matching
     * setter; null writes a literal null.
     */
    public AOQueryGenerator numeric ( Double d )
    {
        if (d == null)
        {
            return raw("null");
        }
        paramsDouble.put(paramCounter++, d);
        return raw("?");
    }

    public AOQueryGenerator numeric ( Long l )
    {
        if (l == null)
        {
            return raw("null");
        }
        paramsLong.put(paramCounter++, l);
        return raw("?");
    }

    public AOQueryGenerator numeric ( Integer i )
    {
        if (i == null)
        {
            return raw("null");
        }
        paramsInteger.put(paramCounter++, i);
        return raw("?");
    }

    /**
     * Parses to Integer and delegates; e.g. "12.5" is logged and the NumberFormatException is
     * rethrown.
     */
    public AOQueryGenerator numeric ( String b )
    {
        if (b == null)
        {
            return raw("null");
        }
        try
        {
            return numeric(Integer.valueOf(Integer.parseInt(b)));
        } catch (NumberFormatException ex)
        {
            LOGGER.error("Value supplied for numeric query item generation was not numeric: " + b);
            throw ex;
        }
    }

    /**
     * Applies a regex replaceAll to the whole text built so far; bound parameters are untouched,
     * so removing or adding ? shifts which value each placeholder receives.
     */
    public void replace ( String pattern, String replacement )
    {
        final String replaced = Pattern.compile(pattern).matcher(query).replaceAll(replacement);
        query = new StringBuilder(replaced);
    }

    /**
     * Entity classes become table names, getters become field names from the converter, and
     * anything else is quoted through String.valueOf; a space always follows.
     */
    private void appendParameter ( Object parameter )
    {
        // Only classes implementing RawEntity are treated as tables; other classes fall through to
        // the String.valueOf branch.
        if (parameter instanceof Class && RawEntity.class.isAssignableFrom((Class<?>) parameter))
        {
            if (schema != null)
            {
                query.append(quote(schema) + ".");
            }
            query.append(quote(manager.getTableNameConverter().getName((Class<? extends RawEntity<?>>) parameter)));
        } else if (parameter instanceof Method)
        {
            query.append(quote(manager.getFieldNameConverter().getName((Method) parameter)));
        } else
        {
            query.append(quote(String.valueOf(parameter)));
        }
        query.append(" ");
    }

    /**
     * E.g. with quote string " and upper-case storage, quote("summary") gives "SUMMARY".
     */
    protected String quote ( String s )
    {
        if (upperCaseIdentifiers)
        {
            s = s.toUpperCase();
        }

        return String.format("%s%s%s", quoteString, s, quoteString);
    }

    private void appendBaseString ( String s )
    {
        appendBaseString(s, true);
    }

    private void appendBaseString ( String s, boolean addSpacing )
    {
        query.append(s);
        if (addSpacing)
        {
            query.append(" ");
        }
        lastCol = false;
    }

    /**
     * Receives each IN-list value with its parameter index and decides which typed map stores it.
     */
    protected static interface IParameterAddCallback
    {
        void addToParameterMap ( int counter, String value );
    }

    /**
     * Reverse lookup by class identity; if several aliases map to one class, which one is returned
     * depends on HashMap iteration order. Returns null when the class is not registered.
     */
    public String getTableAlias ( Class<?> dbInterfaceClass )
    {
        for ( Map.Entry<String, Class<?>> entry : tableAliases.entrySet() )
        {
            if (entry.getValue() == dbInterfaceClass)
            {
                return entry.getKey();
            }
        }
        return null;
    }
}
