// Stand-in for the MontiCore runtime (not served): whether a symbol table entry is qualified.
package interfaces2;

public enum STEntryState {
	UNQUALIFIED, QUALIFIED
}
