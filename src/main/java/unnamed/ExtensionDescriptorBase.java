/*
 * Empty generic base typed by the containing message and the value type.
 */
package unnamed;

public class ExtensionDescriptorBase<ContainingType extends ProtoMessage, Type>
{
}
