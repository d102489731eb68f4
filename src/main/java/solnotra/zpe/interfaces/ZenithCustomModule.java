/*
 * Contract for a named module that builds an AST using an engine and walks a given AST with an
 * engine.
 */
package solnotra.zpe.interfaces;

import solnotra.zpe.core.AST;
import solnotra.zpe.core.ZenithEngine;

public interface ZenithCustomModule {
    public String GetName();

    public AST CompileToAST(ZenithEngine engine);

    public void Traverse(ZenithEngine engine, AST ast);
}
