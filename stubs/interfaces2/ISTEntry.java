// Stand-in for the MontiCore runtime (not served): an entry of a symbol table.
package interfaces2;

public interface ISTEntry {

	String getName();

	STEntryState getEntryState();
}
