/*
 * Stand-in for the novoda.rest library, which no registry serves: a small working replacement
 * written from this app's callers. A cursor over the XML a REST call answers: it is the
 * ResponseHandler that parses the response, and then serves the items under its root node as rows
 * whose columns are the items' child elements.
 */
package novoda.rest.cursors.xml;

import android.database.AbstractCursor;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import novoda.mixml.XMLNode;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class SimpleXMLCursor extends AbstractCursor implements ResponseHandler<SimpleXMLCursor> {
	private static final String ID = "_id";

	private final String rootNode;
	private final String nodeName;
	private final String idField;
	private final boolean keepIdField;
	private final boolean autoID;
	private final Map<String, String> mappedFields;

	private String[] columns = new String[0];
	private String[][] rows = new String[0][];
	private final Bundle extras = new Bundle();

	private SimpleXMLCursor(Builder b) {
		rootNode = b.rootNode;
		nodeName = b.nodeName;
		idField = b.idField;
		keepIdField = b.keepIdField;
		autoID = b.autoID;
		mappedFields = b.mappedFields;
	}

	/** Parses the response: one row per item named nodeName under the root, or one for the root. */
	@Override
	public SimpleXMLCursor handleResponse(HttpResponse response) throws IOException {
		XMLNode document = new XMLNode();
		try {
			document.parse(response.getEntity().getContent());
		} catch (Exception e) {
			throw new IOException("unreadable XML", e);
		}
		extras.putSerializable("response", document);

		XMLNode root = document;
		for (String part : rootNode.split("/")) {
			root = (root == null) ? null : root.path(part);
		}
		List<XMLNode> items = new ArrayList<XMLNode>();
		if (root != null && nodeName == null) {
			if (!root.getChildren().isEmpty()) {
				items.add(root);
			}
		} else if (root != null) {
			List<XMLNode> found = root.getAsList(nodeName);
			items = found == null ? items : found;
		}

		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (idField != null || autoID) {
			names.add(ID);
		}
		for (int i = 0; i < items.size(); i++) {
			Map<String, String> row = new LinkedHashMap<String, String>(mappedFields);
			for (XMLNode field : items.get(i).getChildren()) {
				row.put(field.getName(), field.getAsString());
			}
			if (autoID) {
				row.put(ID, String.valueOf(i + 1));
			} else if (idField != null) {
				row.put(ID, row.get(idField));
				if (!keepIdField) {
					row.remove(idField);
				}
			}
			for (String name : row.keySet()) {
				names.add(name);
			}
			values.add(row);
		}
		columns = names.toArray(new String[0]);
		rows = new String[values.size()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new String[columns.length];
			for (int c = 0; c < columns.length; c++) {
				rows[i][c] = values.get(i).get(columns[c]);
			}
		}
		return this;
	}

	/** The parsed document, under "response". */
	@Override
	public Bundle getExtras() {
		return extras;
	}

	/**
	 * With "field", sorts the rows by that column (numbers as numbers where both parse, text
	 * otherwise) and tells the cursor's observers.
	 */
	@Override
	public Bundle respond(Bundle request) {
		final int column = Arrays.asList(columns).indexOf(request.getString("field"));
		if (column >= 0) {
			Arrays.sort(rows, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return compareValues(a[column], b[column]);
				}
			});
			onChange(true);
		}
		return Bundle.EMPTY;
	}

	private static int compareValues(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public String[] getColumnNames() {
		return columns;
	}

	/** A column of -1, or a position off the rows, throws ArrayIndexOutOfBoundsException. */
	@Override
	public String getString(int column) {
		return rows[getPosition()][column];
	}

	@Override
	public short getShort(int column) {
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		return (long) getDouble(column);
	}

	@Override
	public float getFloat(int column) {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(int column) {
		String value = getString(column);
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public boolean isNull(int column) {
		return getString(column) == null;
	}

	/** Builds a cursor for one shape of response. */
	public static class Builder {
		private String rootNode = "";
		private String nodeName;
		private String idField;
		private boolean keepIdField;
		private boolean autoID;
		private final Map<String, String> mappedFields = new LinkedHashMap<String, String>();

		/** The slash-separated path from the document to the node that holds the items. */
		public Builder withRootNode(String path) {
			rootNode = path;
			return this;
		}

		/** The name of the item elements; without it the root node itself is the single row. */
		public Builder withNodeName(String name) {
			nodeName = name;
			return this;
		}

		/** The field whose value becomes "_id"; with keepField it stays a column of its own too. */
		public Builder withFieldID(String field, boolean keepField) {
			idField = field;
			keepIdField = keepField;
			return this;
		}

		/** Numbers the rows from 1 in "_id". */
		public Builder withAutoID() {
			autoID = true;
			return this;
		}

		/** A column that every row has, holding value where an item lacks it. */
		public Builder withMappedField(String name, String value) {
			mappedFields.put(name, value);
			return this;
		}

		public SimpleXMLCursor create() {
			return new SimpleXMLCursor(this);
		}
	}
}
