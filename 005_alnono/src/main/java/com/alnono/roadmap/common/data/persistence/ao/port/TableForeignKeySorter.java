/*
 * Orders tables for import with a greedy pass. Both public methods work the same way: each round
 * they take the first open table whose XmlTableForeignKeys names no other open table. If every
 * open table is blocked, as in a cycle, they take the first open one so the loop always ends.
 * Self-references never block a table.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.Collection;
import java.util.List;

/**
 * Orders tables so that every table comes after the tables its rows refer to ({@link XmlTableForeignKeys}).
 */
final class TableForeignKeySorter {

	private TableForeignKeySorter() {
	}

	/**
	 * Example: for input [A, B] where A refers to B, A is blocked in round one while B is open. B
	 * is taken first, then A, giving [B, A].
	 */
	static List<IEntityPersistence> getSortedPersistences(Collection<IEntityPersistence<?>> persistences) {
		List<IEntityPersistence> retVal = Lists.newArrayList();
		List<IEntityPersistence> open = Lists.<IEntityPersistence>newArrayList(persistences);
		while (!open.isEmpty()) {
			IEntityPersistence next = null;
			for (IEntityPersistence candidate : open) {
				if (referencesOnlyTablesOf(candidate.getDbInterfaceClass(), open, candidate)) {
					next = candidate;
					break;
				}
			}
			if (next == null) {
				// a cycle: take the tables in their given order
				next = open.get(0);
			}
			open.remove(next);
			retVal.add(next);
		}
		return retVal;
	}

	static List<AOTableImportData> getSortedTables(Collection<AOTableImportData> tables) {
		List<AOTableImportData> retVal = Lists.newArrayList();
		List<AOTableImportData> open = Lists.newArrayList(tables);
		while (!open.isEmpty()) {
			AOTableImportData next = null;
			for (AOTableImportData candidate : open) {
				boolean ready = true;
				for (Class<?> referenced : getReferencedTables(candidate.getAoTableClazz())) {
					for (AOTableImportData other : open) {
						// The identity check skips the candidate itself, so a table that refers to
						// itself is still ready.
						if (other != candidate && other.getAoTableClazz() == referenced) {
							ready = false;
						}
					}
				}
				if (ready) {
					next = candidate;
					break;
				}
			}
			if (next == null) {
				next = open.get(0);
			}
			open.remove(next);
			retVal.add(next);
		}
		return retVal;
	}

	private static boolean referencesOnlyTablesOf(Class<?> table, List<IEntityPersistence> open, IEntityPersistence self) {
		for (Class<?> referenced : getReferencedTables(table)) {
			for (IEntityPersistence other : open) {
				if (other != self && other.getDbInterfaceClass() == referenced) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A table without the annotation refers to nothing and is ready in any round.
	 */
	private static Class<?>[] getReferencedTables(Class<?> table) {
		XmlTableForeignKeys foreignKeys = table.getAnnotation(XmlTableForeignKeys.class);
		return foreignKeys == null ? new Class<?>[0] : foreignKeys.value();
	}
}
