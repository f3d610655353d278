// Stand-in for GeckoLib's ModelProperties: a geometry file's description (here only its identifier).
package software.bernie.geckolib.loading.json.raw;

public record ModelProperties(String identifier)
{
}
