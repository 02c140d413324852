// Stand-in for Coil's coil.ImageLoader: the fetcher factories only receive it.
package loader;

public interface ImageLoader {
}
