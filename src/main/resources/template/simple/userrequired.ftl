<p class="userRequired">请先<a href="${base}/loginPage.action">登录</a></p>
