package com.galnovex.ma.cloud.login;

import net.deepos.android.common.RSA;

/**类名 RSAUtils.java<br>
 * 功能描述: 加密方式<br> 
 *
 */
class RSAUtils extends RSA{

}
