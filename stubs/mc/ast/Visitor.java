// Stand-in for the MontiCore runtime (not served): visits the nodes of a tree and hands each on to its clients.
package mc.ast;

import java.util.ArrayList;
import java.util.List;

public class Visitor {

	protected List<Visitor>	clients	= new ArrayList<Visitor>();

	public void addClient(Object client) {
		if (client instanceof Visitor) {
			clients.add((Visitor) client);
		}
	}

	public void visit(ASTNode node) {
		for (Visitor c : clients) {
			c.visit(node);
		}
	}

	public void endVisit(ASTNode node) {
		for (Visitor c : clients) {
			c.endVisit(node);
		}
	}
}
