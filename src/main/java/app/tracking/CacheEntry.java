/*
 * Mutable record for one cached item: a key and token, device and install details, a raw payload,
 * three timestamps and a dirty flag. Every field can be written through a setter, but only the
 * payload and device id can be read back, and no setter checks its value or the order of the
 * timestamps.
 */
package app.tracking;

public class CacheEntry {
    private String key;
    private String token;
    private String deviceId;
    private String referrer;
    private String installer;
    private byte[] payload;
    private long createdAt;
    private long updatedAt;
    private long expiresAt;
    private boolean dirty;

    public byte[] getPayload() {
        return this.payload;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to that array show up through
     * getPayload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
