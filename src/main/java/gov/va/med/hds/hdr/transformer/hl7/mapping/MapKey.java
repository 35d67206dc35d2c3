package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * Key of a mapping registry entry. Two keys with the same id are equal, so a key built at run
 * time finds the entry a mapping file registered.
 */
public class MapKey {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return o instanceof MapKey && (id == null ? ((MapKey) o).id == null : id.equals(((MapKey) o).id));
    }

    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return id;
    }
}
