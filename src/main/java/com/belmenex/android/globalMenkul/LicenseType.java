/*
 * Maps each licence kind to one bit of a permission mask and tests that bit against the shared
 * mask kept in BaseActivity.pendingCount.
 */
package com.belmenex.android.globalMenkul;

public enum LicenseType {
    UserLicenseTypeKAP(1),
    UserLicenseTypeVIOPYuzeysel(2),
    UserLicenseTypeIMKBDepth(4),
    UserLicenseTypeIMKBYuzeysel(8),
    UserLicenseTypeVOBKDepth(16),
    UserLicenseTypeCME(32),
    UserLicenseTypeCBOT(64),
    UserLicenseTypeNYMEX(128),
    UserLicenseTypeCOMEX(256),
    UserLicenseTypeICEUS(512),
    UserLicenseTypeDAXDelayed(1024),
    UserLicenseTypeEMINICME(2048),
    UserLicenseTypeEMINICBOT(4096),
    UserLicenseTypeSPINDEXES(8192),
    UserLicenseTypeDJINDEXES(16384),
    UserLicenseTypeDAXINDEXES(32768),
    UserLicenseTypeWINDEXES1(65536),
    UserLicenseTypeWINDEXES2(131072),
    UserLicenseTypeWINDEXES3(262144),
    UserLicenseTypeWINDEXES4(524288),
    UserLicenseTypeEMININYMEX(1048576),
    UserLicenseTypeEUREX(2097152),
    UserLicenseTypeEMINICOMEX(4194304),
    UserLicenseTypeIMKBYuzeyselPlus(8388608),
    UserLicenseTypeIMKBAKD(16777216),
    UserLicenseTypeLME(33554432),
    UserLicenseTypeVIOPYuzeyselPlus(67108864),
    UserLicenseTypeVIOPDepth(134217728),
    UserLicenseTypeVIOPAKD(268435456),
    UserLicenseTypeIMKBAKDInstant(536870912);

    private int licenseBit;

    private LicenseType(int bit) {
        this.licenseBit = bit;
    }

    /**
     * True when every bit of the type's value is set in BaseActivity.pendingCount. Each constant
     * carries its own single power of two, from 1 up to 536870912, so this tests exactly one bit.
     * Example: a mask of 10 (8 + 2) gives true for UserLicenseTypeIMKBYuzeysel and false for
     * UserLicenseTypeKAP. A null type throws.
     */
    public static boolean hasLicense(LicenseType type) {
        int bit = type.licenseBit;
        return (com.belmenex.android.globalMenkul.activities.BaseActivity.pendingCount & bit) == bit;
    }
}
