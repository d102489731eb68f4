/*
 * Variable store keyed by name; addVariable also writes back values updated by increments.
 */
package solnotra.zpe.core;

interface VariableContainer
{
     Object getVariable(String s);

     void addVariable(String key, Object val);

     void removeVariable(String s);

     boolean hasVariable(String variable);
}
