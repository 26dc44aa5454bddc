<h1>${(menu.name)!"Customers"}</h1>
<p>Signed in as ${(account.name)!"nobody"} (user ${userId!"none"}) in module ${(module.name)!"none"}.</p>
