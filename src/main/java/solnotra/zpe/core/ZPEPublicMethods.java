package solnotra.zpe.core;

/**
 * The methods of an engine that plug-ins and custom keywords may use.
 */
public class ZPEPublicMethods {

    private final ZenithEngine z;

    ZPEPublicMethods(ZenithEngine z) {
        this.z = z;
    }
}
