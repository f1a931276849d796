// Build step run by scripts/aapt.sh after `aapt package`: gives resource type 0x01 of the packaged
// table a copy of the animator type (0x04), named anim, so that the anims the code loads by number
// (0x7f01xxxx) resolve to the animators that public.xml pins at the same entries of type 0x04.
// Debian's aapt puts nothing but attr at type 0x01. R and every other id stay as they are.
// Usage: java scripts/AnimatorTypeCopy.java <resources.ap_>
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

public class AnimatorTypeCopy {
    static final int TYPE = 0x0201, TYPE_SPEC = 0x0202, ANIMATOR = 4, COPY = 1;

    public static void main(String[] args) throws Exception {
        try (FileSystem zip = FileSystems.newFileSystem(Path.of(args[0]), Map.of("noCompression", "true"))) {
            Path entry = zip.getPath("resources.arsc");
            byte[] bytes = Files.readAllBytes(entry);
            ByteBuffer table = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int globalStrings = table.getShort(2);
            int pkg = globalStrings + table.getInt(globalStrings + 4);
            int pkgEnd = pkg + table.getInt(pkg + 4);
            // the type-name pool: entry COPY - 1 takes the name of entry 1 (anim)
            int typeNames = pkg + table.getInt(pkg + 268);
            int nameOffsets = typeNames + table.getShort(typeNames + 2);
            table.putInt(nameOffsets + 4 * (COPY - 1), table.getInt(nameOffsets + 4));
            ByteArrayOutputStream copies = new ByteArrayOutputStream();
            for (int chunk = pkg + table.getShort(pkg + 2); chunk < pkgEnd; chunk += table.getInt(chunk + 4)) {
                int type = table.getShort(chunk) & 0xffff;
                if ((type == TYPE_SPEC || type == TYPE) && table.get(chunk + 8) == ANIMATOR) {
                    byte[] copy = Arrays.copyOfRange(bytes, chunk, chunk + table.getInt(chunk + 4));
                    copy[8] = COPY;
                    copies.write(copy);
                }
            }
            table.putInt(pkg + 4, pkgEnd - pkg + copies.size());
            table.putInt(4, bytes.length + copies.size());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bytes, 0, pkgEnd);
            copies.writeTo(out);
            out.write(bytes, pkgEnd, bytes.length - pkgEnd);
            Files.write(entry, out.toByteArray());
        }
    }
}
