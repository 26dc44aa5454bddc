<h1>About</h1>
<p>This page needs no sign-in.</p>
